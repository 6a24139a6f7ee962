/*
 * Backs a picking/issue positions screen by fetching a document's position lines on the IO
 * dispatcher, sorting them by the saved sort mode and optionally narrowing them to a quick-mode
 * history view before publishing them through LiveData and a callback. init must supply the
 * repository before load or loadDocumentProductIds, which otherwise answer with empty results.
 * initUiFlags stores the document type and head that quick mode and the history-only flag depend
 * on. A separate group of progress LiveData tracks an issue run: showIssueProgress resets it,
 * updateIssueProgress stamps activity, and startInactivityWatchdog polls that stamp to enable
 * cancelling.
 */
package si.garleno.moboswms.viewmodel

import android.app.Application
import androidx.core.util.Consumer
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import si.garleno.moboswms.SupportClasses.CommonFunctions
import si.garleno.moboswms.SupportClasses.PositionSortHelper
import si.garleno.moboswms.domain.Session
import si.garleno.moboswms.domain.response.ResponseDocumentHead
import si.garleno.moboswms.model.local.dao.DocumentPositionViewLine
import si.garleno.moboswms.model.repository.WMSRepository
import si.garleno.moboswms.ui.component.updateAllRecordsState
import si.garleno.moboswms.ui.component.updateShowHistoryOnlyState
import si.garleno.moboswms.ui.component.updateVisibleRecordsState

class PickingIssuePositionsViewModel(app: Application) : AndroidViewModel(app) {
    companion object {
        /**
         * Cap on rows kept when quick mode hides rows without history; with 80 rows that have a
         * last_Detail_Idt, only the 50 highest stay.
         */
        const val QUICK_MODE_HISTORY_POSITIONS = 50
    }

    /**
     * Checked with isInitialized in load and loadDocumentProductIds, so a missing init gives an
     * empty result instead of an exception.
     */
    lateinit var repository: WMSRepository

    // Rows backing the list
    private val _lines = MutableLiveData<List<DocumentPositionViewLine>>(emptyList())
    val lines: LiveData<List<DocumentPositionViewLine>> = _lines

    // Basic UI state
    private val _loading = MutableLiveData(false)
    val loading: LiveData<Boolean> = _loading

    private val _error = MutableLiveData<String?>(null)
    val error: LiveData<String?> = _error

    // Helper for empty-state visibility in Activities
    private val _isEmpty = MutableLiveData(true)
    val isEmpty: LiveData<Boolean> = _isEmpty

    // Document context, set by initUiFlags
    private var documentType: Int? = null
    private var documentHead: ResponseDocumentHead? = null

    private val _quickModeEnabled = MutableLiveData(false)
    val quickModeEnabled: LiveData<Boolean> = _quickModeEnabled
    private val _nextOrderButton = MutableLiveData(false)
    val nextOrderButton: LiveData<Boolean> = _nextOrderButton
    private val _issueToSsccButton = MutableLiveData(false)
    val issueToSsccButton: LiveData<Boolean> = _issueToSsccButton

    // Progress-related live data
    private val _showIssueProgress = MutableLiveData(false)
    val showIssueProgress: LiveData<Boolean> = _showIssueProgress

    private val _issueProgressPercent = MutableLiveData(0)
    val issueProgressPercent: LiveData<Int> = _issueProgressPercent

    private val _issueProgressPercentMessage = MutableLiveData("")
    val issueProgressPercentMessage: LiveData<String> = _issueProgressPercentMessage

    private val _issueCompletedCounter = MutableLiveData(0)
    val issueCompletedCounter: LiveData<Int> = _issueCompletedCounter   // increments in onIssueCompleted

    /**
     * Wall-clock milliseconds of the last progress activity; it is read only by the watchdog loop
     * to measure inactivity.
     */
    private val _lastProgressTs = MutableLiveData(0L)
    private val _cancelEnabled = MutableLiveData(false)
    val cancelEnabled: LiveData<Boolean> = _cancelEnabled               // enabled after 1s of inactivity


    // Repository init
    fun init(repository: WMSRepository) {
        this.repository = repository
    }

    /**
     * The fields must be assigned before the compute calls because computeQuickModeEnabled reads
     * them. This should run before load, since applyQuickModeView reads the resulting quick mode
     * value.
     */
    fun initUiFlags(documentType: Int, documentHead: ResponseDocumentHead) {
        this.documentType = documentType
        this.documentHead = documentHead
        computeQuickModeEnabled()
        computeNextOrderButton()
        computeIssueToSsccButton()
    }

    /**
     * Recomputes only quick mode, for example after its preferences change; both button flags keep
     * the values set by initUiFlags.
     */
    fun refreshUiFlags() {
        computeQuickModeEnabled()
    }

    // ---------------------------------------------------------------------
    // Loading data
    // ---------------------------------------------------------------------

    interface LinesLoadedCallback {
        // Deliver a snapshot after the final sort/apply step.
        fun onLoaded(lines: List<DocumentPositionViewLine>)
    }

    /**
     * Loads the document's position lines, sorts them and applies the quick mode view.
     */
    fun load(
        headId: Int,
        productId: Int?,
        packageDateString: String?,
        onLoaded: LinesLoadedCallback
    ) {
        // Without a repository the caller still gets its callback, synchronously and with an empty
        // list, and the error text is published.
        if (!::repository.isInitialized) {
            _error.value = "Repository not initialized"
            onLoaded.onLoaded(emptyList())
            return
        }

        _loading.value = true
        _error.value = null

        // viewModelScope runs on the main thread, so the LiveData .value writes below are allowed;
        // only the repository call is moved to IO.
        viewModelScope.launch {
            // 1) Fetch
            val fetched = try {
                withContext(Dispatchers.IO) {
                    repository.getPickingIssueDocumentPositionListRefactored(headId, productId, packageDateString) ?: emptyList()
                }
            } catch (e: Exception) {
                // A failed fetch publishes its message and continues as an empty list, so sorting,
                // the LiveData update and the callback still run. The finally block clears loading
                // on both paths.
                _error.value = e.message ?: "Unknown error"
                emptyList()
            } finally {
                _loading.value = false
            }

            // 2) Sort by the preferred sort mode and apply quick mode view
            val app = getApplication<Application>()
            val sortMode = PositionSortHelper.getSortMode(app.applicationContext)
            // The sort works on a mutable copy, and that copy is what gets displayed.
            val sorted = ArrayList(fetched)
            PositionSortHelper.sortViewLines(sorted, sortMode)
            val displayLines = applyQuickModeView(sorted)

            // 3) Update LiveData only when the list changed
            if (_lines.value != displayLines) {
                _lines.value = displayLines
            }

            // 4) Deliver result to caller
            onLoaded.onLoaded(displayLines)
        }
    }

    /**
     * The branches are checked in order. With quick mode on and show-all off, rows with
     * last_Detail_Idt 7, null and 3 become [7, 3]. With quick mode on, show-all on and history
     * priority on, they become 7, 3, null, because a null ranks as Int.MIN_VALUE. In any other
     * case the sort-mode order is kept unchanged.
     */
    private fun applyQuickModeView(sortedList: List<DocumentPositionViewLine>): List<DocumentPositionViewLine> {
        val app = getApplication<Application>()
        val context = app.applicationContext
        val quickModeEnabled = _quickModeEnabled.value == true
        val showAllRows = CommonFunctions.getBooleanPreference(context, "quickmode_show_all_rows")
        val prioritizeHistory = CommonFunctions.getBooleanPreference(context, "quickmode_scan_sort_by_scan_history")

        val displayList = when {
            quickModeEnabled && !showAllRows -> {
                sortedList
                    .filter { it.last_Detail_Idt != null }
                    .sortedByDescending { it.last_Detail_Idt ?: Int.MIN_VALUE }
                    .take(QUICK_MODE_HISTORY_POSITIONS)
            }
            // This branch is reached only with show-all on. The descending sort is stable, so rows
            // with equal or missing history keep their sort-mode order.
            quickModeEnabled && prioritizeHistory -> {
                sortedList.sortedByDescending { it.last_Detail_Idt ?: Int.MIN_VALUE }
            }
            else -> sortedList
        }

        // The key is built per ERP setting; a head with document_erp_setting_id 5 reads
        // "show_position_history_only_5".
        val sortedByHistoryOnly = documentHead?.let { head ->
            val key = String.format("%s_%s", "show_position_history_only", head.document_erp_setting_id)
            CommonFunctions.getBooleanPreference(context, key)
        } ?: false

        // The total count uses the full sorted list and the visible count uses the filtered one.
        // The history-only indicator is set by either the stored preference or active quick-mode
        // filtering.
        updateAllRecordsState(sortedList.size)
        updateVisibleRecordsState(displayList.size)
        updateShowHistoryOnlyState(sortedByHistoryOnly || (quickModeEnabled && !showAllRows))

        return displayList
    }

    // ---------------------------------------------------------------------
    // Basic accessors
    // ---------------------------------------------------------------------
    fun getLinesCount(): Int = _lines.value?.size ?: 0
    /**
     * Returns null for an out-of-range index or before any list exists.
     */
    fun getLineAt(index: Int): DocumentPositionViewLine? =
        _lines.value?.getOrNull(index)

    // Collects the product ids used on the document's positions
    interface DocumentProductIdsCallback { fun onLoaded(productIds: Set<Int>) }
    /**
     * Fetches every position with no product or date filter. Any exception becomes an empty set,
     * and no error is published. Both the current and original product ids are collected, with
     * null and -1 skipped, and the HashSet merges duplicates.
     */
    fun loadDocumentProductIds(headId: Int, onLoaded: DocumentProductIdsCallback) {
        if (!::repository.isInitialized) {
            onLoaded.onLoaded(emptySet()); return
        }
        viewModelScope.launch {
            val rows = try {
                withContext(Dispatchers.IO) {
                    repository.getPickingIssueDocumentPositionListRefactored(headId, null, null) ?: emptyList()
                }
            } catch (e: Exception) { emptyList() }

            val set = HashSet<Int>()
            for (r in rows) {
                r.id_Product?.takeIf { it != -1 }?.let { set.add(it) }
                r.id_Product_Original?.takeIf { it != -1 }?.let { set.add(it) }
            }
            onLoaded.onLoaded(set)
        }
    }


    // Delivers the next lines value once, then stops observing
    fun observeLines(observer: Consumer<List<DocumentPositionViewLine>>) {
        // The observer removes itself before delivering, so the consumer runs once. Because _lines
        // always holds a value (it starts as an empty list), observeForever delivers the current
        // value immediately on registration.
        val obs = object : Observer<List<DocumentPositionViewLine>> {
            override fun onChanged(value: List<DocumentPositionViewLine>) {
                _lines.removeObserver(this)
                observer.accept(value)
            }
        }
        _lines.observeForever(obs)
    }




    // ---------------------------------------------------------------------
    // Progress helpers
    // ---------------------------------------------------------------------
    fun showIssueProgress(visible: Boolean) {
        _error.value = null
        _issueProgressPercent.value = 0
        _issueProgressPercentMessage.value = ""
        _cancelEnabled.value = false
        _lastProgressTs.value = System.currentTimeMillis()
        _showIssueProgress.value = visible
    }

    fun updateIssueProgress(percent: Int, text: String) {
        // Keep watchdog “active” while we receive updates.
        _lastProgressTs.value = System.currentTimeMillis()
        // Never enable cancel from here; the inactivity watchdog does that.
        _cancelEnabled.value = false
        // The stored value is clamped, so 130 becomes 100 and -5 becomes 0. The hide check uses
        // the raw percent, so 130 also hides the progress.
        _issueProgressPercent.value = percent.coerceIn(0, 100)
        _issueProgressPercentMessage.value = text
        // Hide the progress once complete.
        if (percent >= 100) {
            _showIssueProgress.value = false
        }
    }

    /**
     * The counter rises on every completion, so observers get a change even when the other values
     * are already at their final state.
     */
    fun onIssueCompleted() {
        _issueProgressPercent.value = 100
        _showIssueProgress.value = false
        _cancelEnabled.value = false
        _issueCompletedCounter.value = (_issueCompletedCounter.value ?: 0) + 1
    }

    /**
     * Hiding progress ends any running watchdog loop at its next check.
     */
    fun showError(message: String?) {
        _error.value = message
        _showIssueProgress.value = false
    }

    /**
     * Every 250 ms the loop recomputes inactivity. With the last update at t, cancel is still off
     * at t+1000 and turns on at t+1250; a new update resets the stamp. The loop stops once
     * progress is hidden.
     */
    fun startInactivityWatchdog() {
        viewModelScope.launch {
            while (_showIssueProgress.value == true) {
                val last = _lastProgressTs.value ?: 0L
                val inactiveMs = System.currentTimeMillis() - last
                // Enable Cancel only after more than 1s of no progress updates.
                _cancelEnabled.postValue(inactiveMs > 1_000)
                delay(250)
            }
        }
    }

    /**
     * Quick mode needs the global switch plus a warehouse match. Type 12 compares location_to_id,
     * while types 11 and 16 compare a non-null location_from_id. Every other type is off.
     */
    private fun computeQuickModeEnabled() {
        val app = getApplication<Application>()
        val ctx = app.applicationContext
        val type = documentType
        val head = documentHead
        if (type == null || head == null) {
            _quickModeEnabled.value = false
            return
        }

        val quickModeEnabled = CommonFunctions.getBooleanPreference(ctx, "quickmode_enabled")
        val quickModeWarehouseId = CommonFunctions.getIntPreference(ctx, "quickmode_warehouse_id")
        val matches = when (type) {
            12 -> quickModeEnabled && head.location_to_id == quickModeWarehouseId
            11,
            16 -> quickModeEnabled && head.location_from_id != null && head.location_from_id == quickModeWarehouseId
            else -> false
        }
        _quickModeEnabled.value = matches
    }

    /**
     * Enables the "Next order" button when document setting 1100 is on.
     */
    private fun computeNextOrderButton() {
        val app = getApplication<Application>()
        val ctx = app.applicationContext
        val setting = Session.getDocumentSetting(
            1100,
            ctx
        )
        // The button is enabled only when intValue is exactly 1; any other value leaves it hidden.
        _nextOrderButton.value = setting.intValue == 1
    }

    /**
     * Controls visibility of "Issue to SSCC" button: shown when document setting 1137 is on.
     */
    private fun computeIssueToSsccButton() {
        val app = getApplication<Application>()
        val ctx = app.applicationContext

        val setting = Session.getDocumentSetting(
            1137,
            ctx
        )

        // Same rule as the next-order flag: only an intValue of exactly 1 shows the button.
        _issueToSsccButton.value = setting.intValue == 1
    }

}
