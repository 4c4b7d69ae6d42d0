/*
 * Computes weighted grade averages and builds the planner hint that says which grade is still
 * needed to reach a target average. Both methods weigh each grade value by its weight.
 * describeRequiredGrade also takes the cached GradeScale from MyApplication.getHelper and uses its
 * getGrade to turn a numeric requirement into a grade label. It treats a null or thrown result as
 * the impossible message.
 */
package zalbevik.android.gradehelper.utilities

import android.content.Context
import zalbevik.android.gradehelper.R
import app.data.Grade
import zalbevik.android.gradehelper.utilities.gradehelper.GradeScale

abstract class GradeCalculator {
    companion object Helpers {
        // type: 0 = written only, 1 = oral only, 2 = all grades
        fun calculateAverage(type: Int, grades: List<Grade>): Double {
            var sum = 0.0
            var weightSum = 0.0
            for (grade in grades) {
                val value = grade.value.toDouble()

                val weight = grade.weight.toDouble()
                var include = false
                when (type) {
                    2 -> include = true
                    0 ->
                        if (grade.category === Grade.GradeKind.WRITTEN) include = true

                    1 ->
                        if (grade.category === Grade.GradeKind.ORAL) include = true
                }
                if (include) {
                    val addend = value * weight
                    sum += addend
                    weightSum += weight
                }
            }
            // Yields 0.0 for an empty list, when no grade was selected, or when every selected
            // value is 0. This also prevents a division by a zero weight sum.
            return if (sum != 0.0 && weightSum != 0.0) sum / weightSum else 0.0
        }

        fun describeRequiredGrade(
            c: Context,
            grades: List<Grade>,
            desiredAverage: Double,
            minimum: Double,
            maxGradeCount: Int?
        ): String {
            var currentSum = 0.0
            var weightSum = 0.0
            // Without a grade scale no value can be mapped to a grade, so the hint is an empty
            // string.
            val helper = MyApplication.getHelper(c) ?: return ""
            for (grade in grades) currentSum += grade.value.toDouble() * grade.weight.toDouble()
            for (grade in grades) weightSum += grade.weight.toDouble()
            // The current average always covers every grade, whatever its category.
            val currentAverage = if (currentSum != 0.0 && weightSum != 0.0) (currentSum / weightSum) else 0.0
            if (currentAverage >= desiredAverage) return c.getString(R.string.grades_add_planner_hint_nothing_needed)
            // A target of 100 that is not yet met is reported as impossible before any formula
            // runs.
            if (desiredAverage == 100.0 && currentAverage < desiredAverage) return c.getString(R.string.grades_add_planner_hint_impossible)
            if (maxGradeCount != null) {
                // Example: weightSum 3, currentAverage 60, desiredAverage 70, minimum 1 and
                // maxGradeCount 2 give 3 × 10 / 2 + 70 = 85, which getGrade then maps.
                val expression = (
                        ((weightSum * (desiredAverage - currentAverage)) /
                                (maxGradeCount * minimum)) + desiredAverage
                        ).toFloat()

                var grade: String? = null
                // A throw from getGrade and a null result are handled the same way: the value is
                // reported as impossible.
                try {
                    grade = helper.getGrade(expression)
                } catch (e: Exception) {
                    //Do nothing
                }

                return if (grade != null) String.format(
                    c.getString(R.string.grades_add_planner_hint_minimum_required_plural),
                    maxGradeCount, grade
                )
                else c.getString(R.string.grades_add_planner_hint_impossible)
            } else {
                var grade: String? = null
                var count = 1
                var previous: Float? = null
                // Tries count = 1, 2, … in turn. Each step lowers the required value toward
                // desiredAverage, and the first count that getGrade maps to a grade is reported.
                while (grade == null) {
                    val expression = (
                            (((desiredAverage - currentAverage) * weightSum) / (count * minimum))
                                    + desiredAverage
                            ).toFloat()
                    // With weightSum 3, a gap of 10 and minimum 1, counts 1, 2 and 3 give 100, 85
                    // and 80. When two consecutive Float values are equal, a higher count cannot
                    // change the result, so the loop ends as impossible instead of repeating
                    // forever. On the first pass previous is null, so the check fails.
                    if (expression.equals(previous)) return c.getString(R.string.grades_add_planner_hint_impossible)
                    previous = expression
                    try {
                        grade = helper.getGrade(expression)
                    } catch (e: Exception) {
                        //Do nothing
                    }

                    if (grade == null) count++
                }
                return String.format(
                    c.getString(R.string.grades_add_planner_hint_minimum_required_plural),
                    count, grade
                )
            }
        }
    }
}
