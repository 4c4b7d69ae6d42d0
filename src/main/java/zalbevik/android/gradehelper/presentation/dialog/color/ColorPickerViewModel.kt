/*
 * Holds a color picker's state across configuration changes: the selected pack (classic at the
 * start), the list of all packs, and the selected color. Views observe the three LiveData values,
 * while one optional callback receives every color the picker touches. The callback's Boolean is
 * `true` for a preview, which leaves the stored selection unchanged, and `false` for a committed
 * choice, which is stored first.
 */
package zalbevik.android.gradehelper.presentation.dialog.color

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class ColorPickerViewModel : ViewModel() {
    private val selectedPackData: MutableLiveData<ColorPack?> = MutableLiveData(ColorPack.default)
    val selectedPack: LiveData<ColorPack?>
        get() = selectedPackData
    private val colorsData: MutableLiveData<List<ColorPack>> =
        MutableLiveData<List<ColorPack>>(ColorPack.all.toList())
    val colors: LiveData<List<ColorPack>>
        get() = colorsData
    /**
     * The selection starts at this fixed integer until `selectColor` is called.
     */
    private val selectedColorData: MutableLiveData<Int> = MutableLiveData(-12303292)
    val selectedColor: LiveData<Int>
        get() = selectedColorData
    /**
     * Only one callback is held at a time; `setListener` replaces it, and passing null stops
     * notifications.
     */
    private var listener: ((Int, Boolean) -> Unit)? = null

    /**
     * Temporarily select a color, notifying the listener.
     *
     * @param color Selected color
     */
    fun previewColor(color: Int) {
        // The stored selection is not changed, so `selectedColor` observers still see the last
        // committed color.
        if (listener != null) listener!!.invoke(color, true)
    }

    /**
     * Select a color pack
     *
     * @param colorPack Selected pack
     */
    fun selectPack(colorPack: ColorPack) {
        // `setValue` must run on the main thread; observers of `selectedPack` are notified right
        // away.
        selectedPackData.setValue(colorPack)
    }

    fun setListener(listener: ((Int, Boolean) -> Unit)?) {
        this.listener = listener
    }

    /**
     * Select a color, notifying the listener.
     *
     * @param color Selected color
     */
    fun selectColor(color: Int) {
        // Stored before the callback runs, so a callback that reads `selectedColor` already sees
        // the new value; `setValue` needs the main thread.
        selectedColorData.setValue(color)
        if (listener != null) listener!!.invoke(color, false)
    }
}
