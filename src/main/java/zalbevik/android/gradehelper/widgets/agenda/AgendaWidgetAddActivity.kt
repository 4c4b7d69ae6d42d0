/*
 * Shows a small chooser with three buttons. Each button opens CommitActivity with a numeric
 * entity_type: 4 for homework_button, 5 for grade_button and 6 for exam_button.
 */
package zalbevik.android.gradehelper.widgets.agenda

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import zalbevik.android.gradehelper.CommitActivity
import zalbevik.android.gradehelper.R

class AgendaWidgetAddActivity : AppCompatActivity() {

    private val entityType4Listener = View.OnClickListener {
        launchCommit(4)
    }

    private val entityType5Listener = View.OnClickListener {
        launchCommit(5)
    }


    private val entityType6Listener = View.OnClickListener {
        launchCommit(6)
    }


    /**
     * Calling finish() right after startActivity takes the chooser off the back stack, so pressing
     * back in CommitActivity does not return here.
     */
    private fun launchCommit(type: Int) {
        val i = Intent(this, CommitActivity::class.java)
        i.putExtra("entity_type", type)
        startActivity(i)

        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The value 1 is Window.FEATURE_NO_TITLE, and it has to be requested before
        // setContentView.
        supportRequestWindowFeature(1)
        setContentView(R.layout.activity_agenda_widget_add)

        findViewById<View>(R.id.homework_button).setOnClickListener(entityType4Listener)
        findViewById<View>(R.id.grade_button).setOnClickListener(entityType5Listener)
        findViewById<View>(R.id.exam_button).setOnClickListener(entityType6Listener)
    }


}
