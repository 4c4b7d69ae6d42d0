/*
 * Backs a dialog that creates or edits a subject in the selected collaborative timetable. The
 * selected timetable id preference drives a live timetable flow, and its subject map is combined
 * with the chosen subject id to find any existing subject. An init collector seeds the name and
 * color states from that subject. createSubject then writes the subject back through the
 * repository. setSubjectId has to come first; without it the lookup stays empty and a new subject
 * is made.
 */
package presentation.timetable.dialog

import android.app.Application
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import app.repository.CollaborativeRepository
import app.repository.TimetableRepository
import zalbevik.android.gradehelper.R
import zalbevik.android.gradehelper.data.firestore.model.CollaborativeSubject
import java.time.LocalDateTime
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch

class CollaborativeSubjectCommitViewModel(
        application: Application,
        private val timetableRepository: TimetableRepository,
        private val collaborativeTimetableRepository: CollaborativeRepository,
) : AndroidViewModel(application) {

    private val subjectIdFlow = MutableStateFlow<String?>(null)
    private val timetableIdFlow = timetableRepository.selectedTimetableIdPref.asFlow()

    fun getSubjectId(): String? = subjectIdFlow.value

    /**
     * transformLatest cancels the previous timetable observation whenever the selected timetable
     * id changes.
     */
    private val timetableFlow = timetableIdFlow.transformLatest { timetableId ->
        emitAll(collaborativeTimetableRepository.observeTimetable(timetableId))
    }
    private val subjectsFlow = timetableFlow.map { it?.subjects }
    /**
     * Emits only after both sources have emitted, and yields null when the timetable or its
     * subjects are missing or the id has no entry.
     */
    private val subjectsByIdFlow = subjectIdFlow
            .combine(subjectsFlow) { id, subjects ->
                subjects?.get(id)
            }

    /**
     * Holds the subject name; getNameState exposes it to the dialog.
     */
    private val nameState = mutableStateOf<String?>(null)

    fun getColorState() = colorState

    private val colorState = mutableStateOf<Color?>(null)

    init {
        viewModelScope.launch {
            subjectsByIdFlow.collect {
                // Each state is seeded only while still null, so later emissions do not overwrite
                // what the user has typed or picked.
                if (nameState.value == null)
                    nameState.value = it?.name
                if (colorState.value == null)
                    colorState.value = if (it != null) Color(it.color) else null
            }
        }
    }

    fun getDefaultColor() = Color(ContextCompat.getColor(getApplication<Application>(), R.color.blood))

    fun getNameState() = nameState

    /**
     * Returns false for a blank name or a missing timetable; otherwise it returns the repository's
     * update result.
     */
    suspend fun createSubject(): Boolean {
        val name = nameState.value
        // With no picked or seeded color, the default color is saved.
        val color = (colorState.value ?: getDefaultColor()).toArgb()
        if (name.isNullOrBlank()) return false

        // Reusing an existing id makes the save replace that entry, and createdOn likewise keeps
        // the original time; a new subject gets a random UUID and the current time.
        val id = subjectsByIdFlow.first()?.id ?: UUID.randomUUID().toString()
        return saveCollaborativeSubject(
                CollaborativeSubject(
                        id = id,
                        name = name,
                        color = color,
                        createdOn = subjectsByIdFlow.first()?.createdOn ?: LocalDateTime.now()
                )
        )
    }

    fun setSubjectId(subjectId: String) {
        subjectIdFlow.value = subjectId
    }

    /**
     * Reads the timetable once for the currently selected id and copies its subject map. It stores
     * the subject under its id, replacing any entry with that key, and writes a copy of the
     * timetable.
     */
    private suspend fun saveCollaborativeSubject(collaborativeSubject: CollaborativeSubject): Boolean {
        val timetableId = timetableRepository.selectedTimetableId
        val collaborativeTimetable = collaborativeTimetableRepository.getTimetable(timetableId)
        if (collaborativeTimetable == null)
            return false

        val subjects = collaborativeTimetable.subjects.toMutableMap()
        subjects[collaborativeSubject.id] = collaborativeSubject
        val newTimetable = collaborativeTimetable.copyWith(subjects = subjects)

        return collaborativeTimetableRepository.updateTimetable(newTimetable)
    }
}
