/*
 * Uses Realm's @RealmModule annotation to name the 21 model classes, one of them from the models
 * package, that form the app's Realm schema. A Realm configuration built with this module includes
 * only these classes. The class has no members, so only its annotation matters.
 */
package zalbevik.android.gradehelper.realm;

import app.data.realm.PlannerRecord;
import app.data.realm.RealmTerm;
import app.data.realm.RealmTimetable;
import app.data.realm.RealmSlotLabel;
import app.data.realm.RealmTeacher;
import app.data.realm.TeacherFieldRealm;
import app.data.realm.SubjectRealm;
import app.data.realm.SubjectTargetRealm;
import app.data.realm.RealmLessonInstance;
import app.data.realm.RealmLesson;
import app.data.realm.LessonOccurrenceRecord;
import app.data.realm.RecurringPatternRealm;
import app.data.realm.ReminderRealm;
import app.data.realm.GradeRealm;
import app.data.realm.AttendanceRealm;
import app.data.realm.RealmHoliday;
import app.data.realm.RealmHomework;
import app.data.realm.ExamRealm;
import app.data.realm.EventFieldRealm;
import app.data.realm.RemindAtRealm;
import app.data.realm.StepRealm;

import io.realm.annotations.RealmModule;

/**
 * A new Realm model class has to be added to this list as well, or Realms configured with this
 * module will not contain it.
 */
@RealmModule(classes = {PlannerRecord.class, RealmTerm.class, RealmTimetable.class, RealmSlotLabel.class, RealmTeacher.class, TeacherFieldRealm.class, SubjectRealm.class, SubjectTargetRealm.class, RealmLessonInstance.class, RealmLesson.class, LessonOccurrenceRecord.class, RecurringPatternRealm.class, GradeRealm.class, AttendanceRealm.class, RealmHoliday.class, RealmHomework.class, ExamRealm.class, ReminderRealm.class, EventFieldRealm.class, RemindAtRealm.class, StepRealm.class})
public final class RealmAppModule {
}
