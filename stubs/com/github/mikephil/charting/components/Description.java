// Replacement for MPAndroidChart, which is not served here: the description's settings (the LineChart
// replacement draws no description; the app turns it off).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
