package zalbevik.android.gradehelper.utilities;

import A3.a_2;

public final class MyAppGlideModule extends a_2 {

}
