/*
 * Serves canned item lists in place of a real store, through one shared instance that shared()
 * creates lazily. query, update, delete and fetch each replace one of two cached lists and return
 * both, so a result also carries whatever the other list last held. close instead steps two
 * counters through fixed cycles, three steps for primary items and nine for secondary, and each
 * step picks at most one preset item. insert builds new lists and leaves the cache alone. The flow
 * that getClient exposes is never changed in this class.
 */
package app.backend

import app.backend.items.ItemResult
import app.backend.items.PrimaryItem
import app.backend.items.SecondaryItem
import app.model.RealmPlanner
import kotlinx.coroutines.flow.MutableStateFlow

class ItemDataSource : Backend {
  companion object {
    /**
     * Volatile so a thread that reads it outside the lock sees a fully built instance.
     */
    @Volatile private var instance: ItemDataSource? = null

    /**
     * The fast path returns an existing instance without locking. Inside the lock the field is
     * checked again, so two callers racing past the first check still create only one instance.
     */
    fun shared(): Backend {
      instance?.let { return it }

      return synchronized(this) {
        instance ?: ItemDataSource().also { instance = it }
      }
    }
  }

  /**
   * primaryStep stays in 0..2 and secondaryStep in 0..8, because close() advances each modulo its
   * cycle length.
   */
  private var primaryStep = 0
  private var secondaryStep = 0
  /**
   * Both start empty, so a query before any fetch or update returns an empty secondary list.
   */
  private var primaryItems = listOf<PrimaryItem>()
  private var secondaryItems = listOf<SecondaryItem>()
  /**
   * Returned by getClient and never assigned here, so it reads false unless a holder of the flow
   * sets it.
   */
  private val isBusy = MutableStateFlow(false)

  private fun buildPrimaryItem(id: String, label: String): PrimaryItem {
    return PrimaryItem().apply {
      title = id
      subtitle = label
      active = true
    }
  }

  private fun buildSecondaryItem(id: String, label: String): SecondaryItem {
    return SecondaryItem().apply {
      title = id
      subtitle = label
      isLocked = false
      isVisible = true
    }
  }

  /**
   * Every preset below takes its title from the first entry of RealmPlanner.secondaryTitles(), so
   * that list must not be empty or the index lookup throws. The presets differ only in their flag
   * combinations.
   */
  private fun buildStandardSecondary(): SecondaryItem {
    return SecondaryItem().apply {
      isLocked = true
      isSelectable = true
      title = RealmPlanner.secondaryTitles()[0]
      isRestricted = false
      isHidden = false
      subtitle = null
      isVisible = false
    }
  }

  private fun buildSecondaryVariant(): SecondaryItem {
    return SecondaryItem().apply {
      isLocked = false
      isSelectable = true
      title = RealmPlanner.secondaryTitles()[0]
      isVariant = true
      isHidden = false
      subtitle = null
      isVisible = false
    }
  }

  private fun buildDefaultSecondary(): SecondaryItem {
    return SecondaryItem().apply {
      isLocked = false
      isSelectable = true
      title = RealmPlanner.secondaryTitles()[0]
      isRestricted = true
      isHidden = false
      subtitle = null
      isVisible = false
    }
  }

  /**
   * Title and subtitle are both the first primary title, so primaryTitles() must not be empty.
   */
  private fun buildDefaultPrimary(): PrimaryItem {
    return PrimaryItem().apply {
      title = RealmPlanner.primaryTitles()[0]
      subtitle = RealmPlanner.primaryTitles()[0]
      active = true
    }
  }

  private fun buildUnlockedSecondary(): SecondaryItem {
    return SecondaryItem().apply {
      isLocked = true
      isSelectable = true
      title = RealmPlanner.secondaryTitles()[0]
      isRestricted = false
      isHidden = true
      subtitle = null
      isVisible = false
    }
  }

  private fun buildRestrictedSecondary(): SecondaryItem {
    return SecondaryItem().apply {
      isLocked = false
      isSelectable = true
      title = RealmPlanner.secondaryTitles()[0]
      isRestricted = false
      isHidden = false
      subtitle = RealmPlanner.secondaryTitles()[0]
      isVisible = true
    }
  }

  private fun buildHiddenSecondary(): SecondaryItem {
    return SecondaryItem().apply {
      isLocked = true
      isSelectable = false
      title = RealmPlanner.secondaryTitles()[0]
      isRestricted = false
      isHidden = false
      subtitle = null
      isVisible = false
    }
  }

  private fun buildLockedSecondary(): SecondaryItem {
    return SecondaryItem().apply {
      isLocked = true
      isSelectable = false
      title = RealmPlanner.secondaryTitles()[0]
      isRestricted = false
      isHidden = false
      subtitle = null
      isVisible = false
    }
  }

  private fun buildPrimaryPlaceholder(): PrimaryItem {
    return PrimaryItem().apply {
      title = RealmPlanner.primaryTitles()[0]
      subtitle = null
      active = false
    }
  }

  /**
   * Returns the item for the current step and then advances. From a fresh start, three calls give
   * null, the placeholder and the default item, and the fourth call wraps back to null.
   */
  private fun nextPrimaryItem(): PrimaryItem? {
    val item = when (primaryStep) {
      2 -> buildDefaultPrimary()
      1 -> buildPrimaryPlaceholder()
      else -> null
    }

    primaryStep = (primaryStep + 1) % 3
    return item
  }

  /**
   * Nine steps: 0 gives null, 1 and 2 both give the standard preset, and 3 through 8 each give a
   * different preset.
   */
  private fun nextSecondaryItem(): SecondaryItem? {
    val item = when (secondaryStep) {
      8 -> buildLockedSecondary()
      7 -> buildHiddenSecondary()
      6 -> buildRestrictedSecondary()
      5 -> buildUnlockedSecondary()
      4 -> buildDefaultSecondary()
      3 -> buildSecondaryVariant()

      2, 1 -> buildStandardSecondary()
      else -> null
    }

    secondaryStep = (secondaryStep + 1) % 9
    return item
  }

  override fun getClient(): MutableStateFlow<Boolean> = isBusy

  /**
   * An id listed in specialIds() gets the inactive placeholder, whose title comes from
   * primaryTitles() and not from the id. Any other id gets an active item built from id and label.
   * The cached secondary list is returned unchanged.
   */
  override suspend fun query(id: String, label: String): ItemResult {
    primaryItems = listOf(
      if (id in RealmPlanner.specialIds()) buildPrimaryPlaceholder()
      else buildPrimaryItem(id, label)
    )

    return ItemResult(primaryItems, secondaryItems)
  }

  /**
   * Both lists are new, holding one pinned primary item and one synced secondary item with the
   * same title and subtitle. Neither is cached, so later calls do not see them.
   */
  override suspend fun insert(id: String, label: String): ItemResult {
    val primary = listOf(PrimaryItem()
      .apply {
        title = id
        subtitle = label
        pinned = true
      })

    val secondary = listOf(SecondaryItem()
      .apply {
        title = id
        subtitle = label
        synced = true
      })

    return ItemResult(primary, secondary)
  }

  /**
   * Starts from the standard preset and replaces its title and subtitle with the caller's values.
   * It stays locked and not visible.
   */
  override suspend fun update(id: String, label: String): ItemResult {
    secondaryItems = listOf(buildStandardSecondary().apply {
      title = id
      subtitle = label
      isVisible = false
      isLocked = true
    })

    return ItemResult(primaryItems, secondaryItems)
  }

  /**
   * Each list holds at most one item and is empty on step 0 of its cycle. For example, the first
   * call on a fresh instance returns two empty lists. Because 3 divides 9, both counters return to
   * 0 together every nine calls.
   */
  override suspend fun close(): ItemResult {
    val primary = mutableListOf<PrimaryItem>()
    nextPrimaryItem()?.also(primary::add)
    primaryItems = primary

    val secondary = mutableListOf<SecondaryItem>()
    nextSecondaryItem()?.also(secondary::add)
    secondaryItems = secondary
    return ItemResult(primaryItems, secondaryItems)
  }

  /**
   * Replaces the primary list with one inactive item that carries the caller's id and label.
   */
  override suspend fun delete(id: String, label: String): ItemResult {
    primaryItems = listOf(buildPrimaryPlaceholder().apply {
      title = id
      subtitle = label
      active = false
    })

    return ItemResult(primaryItems, secondaryItems)
  }

  /**
   * An id that matches a secondary title gets the standard preset, whose title is always the first
   * secondary title rather than the id itself. Any other id gets a visible, unlocked item built
   * from id and label.
   */
  override suspend fun fetch(id: String, label: String): ItemResult {
    val secondary = listOf(
      if (id in RealmPlanner.secondaryTitles()) buildStandardSecondary()
      else buildSecondaryItem(id, label)
    )

    secondaryItems = secondary
    return ItemResult(primaryItems, secondaryItems)
  }
}
