package app.data.realm

import zalbevik.android.gradehelper.realm.TeacherField
import io.realm.RealmObject

/** Stored form of TeacherField; the type is kept by its code. */
open class TeacherFieldRealm() : RealmObject() {
    private var typeCode: Int = TeacherField.Type.NOT_SPECIFIED.code
    private var value: String = ""

    constructor(field: TeacherField) : this() {
        typeCode = field.type.code
        value = field.value
    }

    fun toTeacherField() = TeacherField(TeacherField.Type.fromCode(typeCode), value)

    companion object
}
