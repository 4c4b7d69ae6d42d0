#!/usr/bin/env python3
"""Build helper for AARs, which Maven cannot put on a class path.

  aar.py classes AAR_DIR OUT_DIR        unpack each AAR's classes.jar and libs/*.jar into OUT_DIR (first wins)
  aar.py res AAR_DIR OUT_DIR            copy each AAR's res/ into OUT_DIR/<name>/res, mended for Debian's aapt 10,
                                        and list their packages in OUT_DIR/packages.txt
  aar.py aapt RES_ROOT MANIFEST RES GEN APK FRAMEWORK   link the app's and the AARs' resources into APK and R classes
"""
import io, os, re, shutil, subprocess, sys, zipfile

SKIP = re.compile(r"^(META-INF/(MANIFEST\.MF|.*\.(SF|RSA|DSA|EC))|module-info\.class|META-INF/versions/\d+/module-info\.class)$")


def aars(folder):
    return sorted(os.path.join(folder, f) for f in os.listdir(folder) if f.endswith(".aar"))


def unpack_jar(data, out):
    with zipfile.ZipFile(io.BytesIO(data)) as z:
        for n in z.namelist():
            if n.endswith("/") or SKIP.match(n):
                continue
            dest = os.path.join(out, n)
            if os.path.exists(dest):
                continue
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            with open(dest, "wb") as h:
                h.write(z.read(n))


def classes(aar_dir, out):
    os.makedirs(out, exist_ok=True)
    for aar in aars(aar_dir):
        with zipfile.ZipFile(aar) as z:
            for n in z.namelist():
                if n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar")):
                    unpack_jar(z.read(n), out)


MAX_API = 34  # Debian's aapt tools read no resource folder for a later API
MACRO = re.compile(r'<macro name="([^"]+)">([^<]*)</macro>')


def mend(text, is_values, macros):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen name="([^"]+)">(-?[\d.]+%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    text = MACRO.sub("", text)
    for name, value in macros.items():
        text = text.replace("@macro/" + name + '"', value.strip() + '"').replace("@macro/" + name + "<", value.strip() + "<")
    text = re.sub(r'<attr format="[^"]*" name="(android:translation[XYZ])"', r'<attr name="\1"', text)
    if not is_values:
        text = re.sub(r'"@id/', '"@+id/', text)
    else:
        text = dedupe_styleables(text)
    return text


def dedupe_styleables(text):
    def one(m):
        seen, lines = set(), []
        for line in m.group(0).split("\n"):
            a = re.search(r'<attr name="([^"]+)"', line)
            if a and a.group(1) in seen and "/>" in line:
                continue
            if a:
                seen.add(a.group(1))
            lines.append(line)
        return "\n".join(lines)
    return re.sub(r"<declare-styleable[^>]*>.*?</declare-styleable>", one, text, flags=re.S)


def api_of(folder):
    m = re.search(r"-v(\d+)", folder)
    return int(m.group(1)) if m else 0


def res(aar_dir, out):
    shutil.rmtree(out, ignore_errors=True)
    os.makedirs(out)
    packages = []
    for aar in aars(aar_dir):
        name = os.path.basename(aar)[:-4]
        with zipfile.ZipFile(aar) as z:
            names = z.namelist()
            manifest = z.read("AndroidManifest.xml").decode("utf-8") if "AndroidManifest.xml" in names else ""
            m = re.search(r'package="([^"]+)"', manifest)
            files = [n for n in names if n.startswith("res/") and not n.endswith("/")]
            if not files or not m:
                continue
            packages.append(m.group(1))
            macros = {}
            for n in files:
                if n.startswith("res/values"):
                    macros.update(dict(MACRO.findall(z.read(n).decode("utf-8"))))
            for n in files:
                folder = n.split("/")[1]
                if api_of(folder) > MAX_API:
                    continue
                data = z.read(n)
                if n.endswith(".xml"):
                    data = mend(data.decode("utf-8"), folder.startswith("values"), macros).encode("utf-8")
                dest = os.path.join(out, name, n)
                os.makedirs(os.path.dirname(dest), exist_ok=True)
                with open(dest, "wb") as h:
                    h.write(data)
    with open(os.path.join(out, "packages.txt"), "w") as h:
        h.write(":".join(sorted(set(packages))))


def aapt(res_root, manifest, app_res, gen, apk, framework):
    """aapt2, which, unlike aapt 1, pins attrs at the ids the code names (0x7f04...)."""
    flat = os.path.join(os.path.dirname(apk), "flat")
    shutil.rmtree(flat, ignore_errors=True)
    os.makedirs(flat)
    os.makedirs(gen, exist_ok=True)
    libs = []
    for d in sorted(os.listdir(res_root)):
        if os.path.isdir(os.path.join(res_root, d, "res")):
            out = os.path.join(flat, d + ".zip")
            subprocess.run(["aapt2", "compile", "--dir", os.path.join(res_root, d, "res"), "-o", out], check=True)
            libs += ["-R", out]
    app = os.path.join(flat, "app.zip")
    subprocess.run(["aapt2", "compile", "--dir", app_res, "-o", app], check=True)
    with open(os.path.join(res_root, "packages.txt")) as h:
        extra = h.read().strip()
    subprocess.run(["aapt2", "link", "-o", apk, "-I", framework, "--manifest", manifest, "--auto-add-overlay",
                    "--java", gen, "--extra-packages", extra, "--min-sdk-version", "24",
                    "--target-sdk-version", "34"] + libs + ["-R", app], check=True)


if __name__ == "__main__":
    {"classes": classes, "res": res, "aapt": aapt}[sys.argv[1]](*sys.argv[2:])
