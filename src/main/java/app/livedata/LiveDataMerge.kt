package app.livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Merges multiple LiveData source and notifies the observer when any of the inputs change.

 * @param T result type.
 * *
 * @param liveData second LiveData.
 * *
 * @param block function that merges inputs. *will be called on the main thread*
 * *
 * @return new merged LiveData.
 */
fun <A, B, T> LiveData<A>.combine2(liveData: LiveData<B>, block: (A?, B?) -> T): LiveData<T> {
	// Each source change recomputes from the current values of both inputs; an input that has not
	// emitted yet is passed as null. Sources are only observed while the result has active
	// observers.
	val result = MediatorLiveData<T>()
	result.addSource(this) { result.value = block(this.value, liveData.value) }
	result.addSource(liveData) { result.value = block(this.value, liveData.value) }
	return result
}

/**
 * Same pattern as combine2: any one of the three inputs changing re-runs block with all current
 * values.
 */
fun <A, B, C, T> LiveData<A>.combine3(liveData1: LiveData<B>, liveData2: LiveData<C>, block: (A?, B?, C?) -> T): LiveData<T> {
	val result = MediatorLiveData<T>()
	result.addSource(this) { result.value = block.invoke(this.value, liveData1.value, liveData2.value) }
	result.addSource(liveData1) { result.value =  block.invoke(this.value, liveData1.value, liveData2.value) }
	result.addSource(liveData2) { result.value = block.invoke(this.value, liveData1.value, liveData2.value) }
	return result
}
/**
 * Four inputs; block receives null for any input without a value yet.
 */
fun <A, B, C, D, T> LiveData<A>.combine4(liveData1: LiveData<B>, liveData2: LiveData<C>,liveData3: LiveData<D>, block: (A?, B?, C?, D?) -> T): LiveData<T> {
	val result = MediatorLiveData<T>()
	result.addSource(this) { result.value = block.invoke(this.value, liveData1.value, liveData2.value,liveData3.value) }
	result.addSource(liveData1) { result.value =  block.invoke(this.value, liveData1.value, liveData2.value,liveData3.value) }
	result.addSource(liveData2) { result.value = block.invoke(this.value, liveData1.value, liveData2.value,liveData3.value) }
	result.addSource(liveData3) { result.value = block.invoke(this.value, liveData1.value, liveData2.value,liveData3.value) }
	return result
}
/**
 * Five inputs; every emission triggers one block call and one result update.
 */
fun <T> LiveData<Any>.combine5(liveData1: LiveData<Any>, liveData2: LiveData<Any>,liveData3: LiveData<Any>,liveData4: LiveData<Any>, block: (Any?, Any?, Any?, Any?, Any?) -> T): LiveData<T> {
	val result = MediatorLiveData<T>()
	result.addSource(this) { result.value = block.invoke(this.value, liveData1.value, liveData2.value,liveData3.value,liveData4.value) }
	result.addSource(liveData1) { result.value =  block.invoke(this.value, liveData1.value, liveData2.value,liveData3.value,liveData4.value) }
	result.addSource(liveData2) { result.value = block.invoke(this.value, liveData1.value, liveData2.value,liveData3.value,liveData4.value) }
	result.addSource(liveData3) { result.value = block.invoke(this.value, liveData1.value, liveData2.value,liveData3.value,liveData4.value) }
	result.addSource(liveData4) { result.value = block.invoke(this.value, liveData1.value, liveData2.value,liveData3.value,liveData4.value) }
	return result
}
/**
 * Six inputs; block runs once per emission from any of them.
 */
fun <A, B, C, D, E, F, T> LiveData<A>.combine6(liveData1: LiveData<B>, liveData2: LiveData<C>,liveData3: LiveData<D>,liveData4: LiveData<E>,liveData5: LiveData<F>, block: (A?, B?, C?, D?, E?, F?) -> T): LiveData<T> {
	val result = MediatorLiveData<T>()
	result.addSource(this) { result.value = block.invoke(this.value, liveData1.value, liveData2.value,liveData3.value,liveData4.value,liveData5.value) }
	result.addSource(liveData1) { result.value =  block.invoke(this.value, liveData1.value, liveData2.value,liveData3.value,liveData4.value,liveData5.value) }
	result.addSource(liveData2) { result.value = block.invoke(this.value, liveData1.value, liveData2.value,liveData3.value,liveData4.value,liveData5.value) }
	result.addSource(liveData3) { result.value = block.invoke(this.value, liveData1.value, liveData2.value,liveData3.value,liveData4.value,liveData5.value) }
	result.addSource(liveData4) { result.value = block.invoke(this.value, liveData1.value, liveData2.value,liveData3.value,liveData4.value,liveData5.value) }
	result.addSource(liveData5) { result.value = block.invoke(this.value, liveData1.value, liveData2.value,liveData3.value,liveData4.value,liveData5.value) }
	return result
}

/**
 * Debounces LiveData.
 * @param timeoutMs timeout of debounce
 * @param coroutineScope CoroutineScope to launch new coroutine
 * @return Result LiveData
 */
fun <T> LiveData<T>.debounce(
	timeoutMs: Long = 1000,
	coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Main)
): LiveData<T> {
	// Only the last emission within timeoutMs is forwarded. For example, with 1000 ms, emissions
	// at 0, 400 and 900 ms publish once, at 1900 ms.
	val result = MediatorLiveData<T>()
	var job: Job? = null
	result.addSource(this) {
		// A newer emission cancels the pending publish, restarting the wait.
		job?.cancel()
		job = coroutineScope.launch {
			delay(timeoutMs)
			// Publishes the source's value when the delay ends, not the emitted value. setValue
			// must run on the main thread, hence the Main default scope.
			result.value = value
		}
	}
	return result
}

/**
 * Typed form of combine2 for sources of different types: block receives null for any input without a value yet.
 */
@JvmName("combine2Typed")
fun <A, B, T> combine2(first: LiveData<A>, second: LiveData<B>, block: (A?, B?) -> T): LiveData<T> {
	val result = MediatorLiveData<T>()
	result.addSource(first) { result.value = block(first.value, second.value) }
	result.addSource(second) { result.value = block(first.value, second.value) }
	return result
}

/**
 * Typed form of combine3 for sources of different types: block receives null for any input without a value yet.
 */
@JvmName("combine3Typed")
fun <A, B, C, T> combine3(first: LiveData<A>, second: LiveData<B>, third: LiveData<C>, block: (A?, B?, C?) -> T): LiveData<T> {
	val result = MediatorLiveData<T>()
	result.addSource(first) { result.value = block(first.value, second.value, third.value) }
	result.addSource(second) { result.value = block(first.value, second.value, third.value) }
	result.addSource(third) { result.value = block(first.value, second.value, third.value) }
	return result
}

/**
 * Typed form of combine4 for sources of different types: block receives null for any input without a value yet.
 */
@JvmName("combine4Typed")
fun <A, B, C, D, T> combine4(first: LiveData<A>, second: LiveData<B>, third: LiveData<C>, fourth: LiveData<D>, block: (A?, B?, C?, D?) -> T): LiveData<T> {
	val result = MediatorLiveData<T>()
	val update = { result.value = block(first.value, second.value, third.value, fourth.value) }
	result.addSource(first) { update() }
	result.addSource(second) { update() }
	result.addSource(third) { update() }
	result.addSource(fourth) { update() }
	return result
}

/**
 * Typed form of combine5 for sources of different types: block receives null for any input without a value yet.
 */
@JvmName("combine5Typed")
fun <A, B, C, D, E, T> combine5(
	first: LiveData<A>, second: LiveData<B>, third: LiveData<C>, fourth: LiveData<D>, fifth: LiveData<E>,
	block: (A?, B?, C?, D?, E?) -> T
): LiveData<T> {
	val result = MediatorLiveData<T>()
	val update = { result.value = block(first.value, second.value, third.value, fourth.value, fifth.value) }
	result.addSource(first) { update() }
	result.addSource(second) { update() }
	result.addSource(third) { update() }
	result.addSource(fourth) { update() }
	result.addSource(fifth) { update() }
	return result
}

/**
 * Typed form of combine6 for sources of different types: block receives null for any input without a value yet.
 */
@JvmName("combine6Typed")
fun <A, B, C, D, E, F, T> combine6(
	first: LiveData<A>, second: LiveData<B>, third: LiveData<C>, fourth: LiveData<D>, fifth: LiveData<E>, sixth: LiveData<F>,
	block: (A?, B?, C?, D?, E?, F?) -> T
): LiveData<T> {
	val result = MediatorLiveData<T>()
	val update = { result.value = block(first.value, second.value, third.value, fourth.value, fifth.value, sixth.value) }
	for (source in listOf(first, second, third, fourth, fifth, sixth)) result.addSource(source) { update() }
	return result
}
