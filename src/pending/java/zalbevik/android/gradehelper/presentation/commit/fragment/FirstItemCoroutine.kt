/*
 * Builds a coroutine block that calls saveLessonResume on the fragment with 0 and the given save
 * flag.
 */
package zalbevik.android.gradehelper.presentation.commit.fragment

import kotlinx.coroutines.CoroutineScope

fun firstItemCoroutine(fragment: LessonGeneralCommitFragment, save: Boolean): suspend CoroutineScope.() -> Unit = {
    LessonGeneralCommitFragment.saveLessonResume(fragment, 0, save)
}
