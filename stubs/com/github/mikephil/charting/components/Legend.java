// Replacement for MPAndroidChart, which is not served here: the legend's settings (the LineChart replacement
// draws no legend; the app turns it off).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
