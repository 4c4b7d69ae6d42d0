/*
 * Builds a coroutine block that calls saveLessonResume on the fragment with 1 and the given save
 * flag.
 */
package zalbevik.android.gradehelper.presentation.commit.fragment

import kotlinx.coroutines.CoroutineScope

fun secondItemCoroutine(fragment: LessonGeneralCommitFragment, save: Boolean): suspend CoroutineScope.() -> Unit = {
    LessonGeneralCommitFragment.saveLessonResume(fragment, 1, save)
}
