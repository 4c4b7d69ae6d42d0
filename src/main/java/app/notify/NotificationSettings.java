package app.notify;

import android.content.Context;
import android.content.SharedPreferences;

import java.time.DayOfWeek;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import preferences.AppPreferences;
import zalbevik.android.gradehelper.R;

/**
 * The notification settings, kept in the app's preferences: on which days and at which times the
 * agenda summary comes, which categories are on, the reminder and lesson lead minutes, and how a
 * notification sounds. Days are stored as ISO day numbers ("1" for Monday), times as "HH:mm".
 */
public class NotificationSettings {
    private static final String KEY_DAYS = "pref_notifications_days_of_week";
    private static final String KEY_TIMES = "pref_notifications_times_of_day";
    private static final String KEY_CATEGORY = "pref_notifications_";
    private static final String KEY_INCLUDE_LEFT_EARLY = "pref_notifications_include_left_early";
    private static final String KEY_INCLUDE_TARDY = "pref_notifications_include_tardy";
    private static final String KEY_SHOW_WHEN_EMPTY = "pref_notifications_show_when_empty";
    private static final String KEY_SOUND = "pref_notifications_sound";
    private static final String KEY_VIBRATE = "pref_notifications_vibrate";
    private static final String KEY_REMINDER_MINUTES = "pref_notifications_reminder_minutes";
    private static final String KEY_STICKY = "pref_notifications_sticky";
    private static final DateTimeFormatter TIME_KEY = DateTimeFormatter.ofPattern("HH:mm");

    private final SharedPreferences preferences;
    private final Context context;

    public NotificationSettings(Context context) {
        this.context = context;
        preferences = AppPreferences.INSTANCE.getPreferences(context);
    }

    /** School days, Monday to Friday. */
    public static Set<DayOfWeek> defaultDaysOfWeek() {
        return EnumSet.range(DayOfWeek.MONDAY, DayOfWeek.FRIDAY);
    }

    /** One agenda summary in the evening. */
    public static Set<LocalTime> defaultTimesOfDay() {
        Set<LocalTime> times = new TreeSet<>();
        times.add(LocalTime.of(18, 0));
        return times;
    }

    public static Set<LocalTime> defaultScheduledTimes() {
        return defaultTimesOfDay();
    }

    /** The times offered before the user picks any: the default ones. */
    public static Set<LocalTime> allTimesOfDay() {
        return defaultTimesOfDay();
    }

    /** True once times or a category have been stored, so defaults must not overwrite them. */
    public boolean isConfigured() {
        return preferences.contains(KEY_TIMES)
                || preferences.contains(KEY_CATEGORY + Category.AGENDA.getCategoryName());
    }

    public Set<DayOfWeek> getDaysOfWeek() {
        Set<String> stored = preferences.getStringSet(KEY_DAYS, null);
        if (stored == null) return defaultDaysOfWeek();
        Set<DayOfWeek> days = EnumSet.noneOf(DayOfWeek.class);
        for (String day : stored) {
            try {
                days.add(DayOfWeek.of(Integer.parseInt(day)));
            } catch (RuntimeException ignored) {
                // an unreadable entry is skipped
            }
        }
        return days;
    }

    public void setDaysOfWeek(Collection<DayOfWeek> daysOfWeek) {
        Set<String> stored = new HashSet<>();
        for (DayOfWeek day : daysOfWeek) stored.add(String.valueOf(day.getValue()));
        preferences.edit().putStringSet(KEY_DAYS, stored).apply();
    }

    /** The agenda summary times, sorted. */
    public Set<LocalTime> getTimesOfDay() {
        Set<String> stored = preferences.getStringSet(KEY_TIMES, null);
        if (stored == null) return defaultTimesOfDay();
        Set<LocalTime> times = new TreeSet<>();
        for (String time : stored) {
            try {
                times.add(LocalTime.parse(time, TIME_KEY));
            } catch (RuntimeException ignored) {
                // an unreadable entry is skipped
            }
        }
        return times;
    }

    public void setTimesOfDay(Collection<LocalTime> timesOfDay) {
        Set<String> stored = new HashSet<>();
        for (LocalTime time : timesOfDay) stored.add(time.format(TIME_KEY));
        preferences.edit().putStringSet(KEY_TIMES, stored).apply();
    }

    /** The stored times only (empty when none were stored), as a set the caller may add to. */
    public Set<LocalTime> getScheduledTimes() {
        return preferences.contains(KEY_TIMES) ? getTimesOfDay() : new TreeSet<>();
    }

    public void setScheduledTimes(Collection<LocalTime> scheduledTimes) {
        setTimesOfDay(scheduledTimes);
    }

    /** e.g. "8:00 AM, 6:00 PM" */
    public String getFormattedTimesOfDay() {
        DateTimeFormatter formatter = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT);
        List<String> parts = new ArrayList<>();
        for (LocalTime time : getTimesOfDay()) parts.add(time.format(formatter));
        return String.join(", ", parts);
    }

    /** e.g. "Mon, Tue, Wed · 6:00 PM" */
    public String summaryText() {
        Set<String> days = new LinkedHashSet<>();
        for (DayOfWeek day : new TreeSet<>(getDaysOfWeek())) {
            days.add(day.getDisplayName(TextStyle.SHORT, Locale.getDefault()));
        }
        return String.join(", ", days) + " · " + getFormattedTimesOfDay();
    }

    /** The agenda is on and the timetable off until changed. */
    public boolean isEnabled(Category category) {
        return preferences.getBoolean(KEY_CATEGORY + category.getCategoryName(), category == Category.AGENDA);
    }

    public void setCategoryEnabled(Category category, boolean enabled) {
        preferences.edit().putBoolean(KEY_CATEGORY + category.getCategoryName(), enabled).apply();
    }

    public void setIncludeLeftEarly(boolean include) {
        preferences.edit().putBoolean(KEY_INCLUDE_LEFT_EARLY, include).apply();
    }

    public void setIncludeTardy(boolean include) {
        preferences.edit().putBoolean(KEY_INCLUDE_TARDY, include).apply();
    }

    /** Whether an agenda summary is shown on a day without events. */
    public boolean getShowWhenEmpty() {
        return preferences.getBoolean(KEY_SHOW_WHEN_EMPTY, false);
    }

    public boolean getSound() {
        return preferences.getBoolean(KEY_SOUND, true);
    }

    public boolean getVibrate() {
        return preferences.getBoolean(KEY_VIBRATE, true);
    }

    /** Minutes before a lesson that its alert comes (ReminderDialog): 0, 5, 15, 30 or 60. */
    public int getReminderMinutes() {
        return preferences.getInt(KEY_REMINDER_MINUTES, 15);
    }

    public void setReminderMinutes(int minutes) {
        preferences.edit().putInt(KEY_REMINDER_MINUTES, minutes).apply();
    }

    /** Minutes before a lesson that its notification comes: the minutes chosen in ReminderDialog. */
    public long getLeadMinutes() {
        return getReminderMinutes();
    }

    /** e.g. "15 minutes before" */
    public String getFormattedMaximumMinutesToUpcomingClass() {
        int minutes = getReminderMinutes();
        return minutes == 0
                ? context.getString(R.string.text_reminder_instant)
                : context.getString(R.string.text_reminder_before_minutes, minutes);
    }

    /** Whether the agenda summary stays until it is opened. */
    public boolean isNotificationsEnabled() {
        return preferences.getBoolean(KEY_STICKY, false);
    }

    public void setNotificationsEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_STICKY, enabled).apply();
    }
}
