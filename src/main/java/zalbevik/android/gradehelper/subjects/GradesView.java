/*
 * A FrameLayout that inflates a card holding a grade list, an empty-state text, a color dot and a
 * button, and exposes setters for each. setAdapter gives the adapter an item-count listener, so
 * the empty text hides whenever the adapter reports items and shows again at zero. The current
 * count is applied right away, so the text is correct before any change is reported.
 */
package zalbevik.android.gradehelper.subjects;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import app.grades.ui.GradeAdapter;

import zalbevik.android.gradehelper.R;

import drawable.CircleBackgroundDrawable;

import app.listeners.CountChangeListener;

public class GradesView extends FrameLayout {
    private TextView emptyView;
    private View button;
    private RecyclerView recyclerView;
    private ImageView colorView;
    private MaterialCardView card;
    /**
     * Shows the empty text for a count of zero or less and hides it for any positive count.
     */
    final CountChangeListener observer = new CountChangeListener() {
        @Override
        public void onCountChanged(int count) {
            emptyView.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
        }
    };

    /**
     * This is the only constructor, so callers must supply both a Context and an AttributeSet.
     */
    public GradesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // The layout is inflated into this view itself, so the lookups below find its children and
        // depend on that layout defining these ids.
        inflate(getContext(), R.layout.grades_view, this);
        emptyView = findViewById(R.id.grades_empty_textview);
        button = findViewById(R.id.grades_button);
        recyclerView = findViewById(R.id.grades_recycler_view);
        colorView = findViewById(R.id.grades_color_view);
        card = findViewById(R.id.grades_card);
        // The anonymous manager's only change is that canScrollVertically() always returns false.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
    }

    public void setAdapter(GradeAdapter adapter) {
        adapter.setItemCountListener(observer);
        recyclerView.setAdapter(adapter);
        observer.onCountChanged(adapter.getItemCount());
    }

    public void setCardBackgroundColor(int bgColor) {
        card.setCardBackgroundColor(bgColor);
    }

    public void setColor(int color) {
        colorView.setBackground(new CircleBackgroundDrawable(color));
    }

    public void setOnButtonClickListener(OnClickListener listener) {
        button.setOnClickListener(listener);
    }
}
