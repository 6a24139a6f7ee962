package si.garleno.moboswms.ui.component

import android.content.Context
import androidx.activity.OnBackPressedDispatcher
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import si.garleno.moboswms.Interfaces.DocumentPositionInterfaces
import si.garleno.moboswms.R
import si.garleno.moboswms.SupportClasses.CommonFunctions
import si.garleno.moboswms.SupportClasses.IFC
import si.garleno.moboswms.SupportClasses.QuickStockPanel
import si.garleno.moboswms.documents.issue.QuickScanIssueFlow
import si.garleno.moboswms.domain.response.ResponseDocumentHead
import si.garleno.moboswms.domain.response.ResponseDocumentPosition
import si.garleno.moboswms.domain.response.ResponseDocumentPositionList
import si.garleno.moboswms.model.local.dao.DocumentPositionViewLine
import si.garleno.moboswms.ui.component.toolbar.DocumentToolbar
import si.garleno.moboswms.ui.component.toolbar.IssueToSsccToolbar
import si.garleno.moboswms.ui.component.toolbar.ToolbarButtonState
import si.garleno.moboswms.viewmodel.PickingIssuePositionsViewModel
import java.math.BigDecimal

/*
 * The shared state of the Compose positions screens: one positions screen is shown at a time, and
 * its activity (Java) and the composables read and write these states through the functions below.
 */

/** The head of the document whose positions are shown (setDocumentHead). */
val documentHeadState = mutableStateOf<ResponseDocumentHead?>(null)

/** The positions of setContentToMyScreen. */
val documentPositions = mutableStateOf<List<ResponseDocumentPosition>>(emptyList())

// Counters: "shown of all" while only the history (or the quick-mode rows) is shown.
val documentCountersLabel = mutableStateOf("")
val showHistoryOnly = mutableStateOf(false)
val visibleRecords = mutableIntStateOf(0)
val allRecords = mutableIntStateOf(0)

// The next-order button below the list.
val nextOrderButtonError = mutableStateOf("")
val nextOrderButtonColor = mutableIntStateOf(R.color.default_blue)
/** Set while a server call of the screen runs (toggleOverlay), so the button cannot start a second. */
val preventNextOrderButtonClick = mutableStateOf(false)

// The quick-mode panel (QuickModeInfo).
val quickModeLocationBarcode = mutableStateOf("")
val quickModeSsccCode = mutableStateOf("")
val quickModeGs1PendingText = mutableStateOf("")
val quickModeGs1PendingSeconds = mutableIntStateOf(0)
var quickModeGs1PendingBook: Runnable? = null
var quickModeGs1PendingCancel: Runnable? = null
val quickModeStockTitle = mutableStateOf("")
val quickModeStockPanel = mutableStateOf<QuickStockPanel?>(null)

val smallFont: TextUnit = 14.sp
val bigFont: TextUnit = 22.sp

// The search field of the top bar.
val searchTextState = mutableStateOf("")
val isSearchViewExpandedState = mutableStateOf(false)

/** The blocking progress overlay while the screen waits for the server. */
val showOverlay = mutableStateOf(false)
val showFloatingActionBar = mutableStateOf(true)

fun setDocumentHead(head: ResponseDocumentHead?) {
    documentHeadState.value = head
    nextOrderButtonError.value = ""
    nextOrderButtonColor.intValue = R.color.default_blue
}

fun createDocumentCountersState(label: String) {
    documentCountersLabel.value = label
    visibleRecords.intValue = 0
    allRecords.intValue = 0
}

fun updateAllRecordsState(count: Int) {
    allRecords.intValue = count
}

fun updateVisibleRecordsState(count: Int) {
    visibleRecords.intValue = count
}

fun updateShowHistoryOnlyState(show: Boolean) {
    showHistoryOnly.value = show
}

/** Opens the search field of the top bar with the text, as if the worker had typed it. */
fun expandAndFillSearchView(query: String?) {
    isSearchViewExpandedState.value = true
    searchTextState.value = query ?: ""
    menuItems.firstOrNull { it.actionItemType == itemType.SEARCHVIEW }?.isExpended?.value = true
}

fun toggleOverlay(show: Boolean) {
    showOverlay.value = show
    preventNextOrderButtonClick.value = show
}

fun showFloatingActionBar(show: Boolean) {
    showFloatingActionBar.value = show
}

fun changeNextOrderButtonColor(colorRes: Int) {
    nextOrderButtonColor.intValue = colorRes
}

fun displayNextOrderButtonError(message: String?) {
    nextOrderButtonError.value = message ?: ""
}

/** The stock panel under the quick-mode location; null hides it. */
fun updateQuickModeStock(title: String?, panel: QuickStockPanel?) {
    quickModeStockTitle.value = title ?: ""
    quickModeStockPanel.value = panel
}

/** The shown SSCC is the active SSCC stored for the document of setDocumentHead. */
fun updateQuickModeSsccCode(context: Context) {
    quickModeSsccCode.value = documentHeadState.value?.let {
        CommonFunctions.getStringPreference(context, QuickScanIssueFlow.getQuickModeSsccPreferenceKey(it))
    } ?: ""
}

fun clearQuickModeSsccCode(context: Context) {
    documentHeadState.value?.let {
        CommonFunctions.setStringPreference(context, QuickScanIssueFlow.getQuickModeSsccPreferenceKey(it), "")
    }
    updateQuickModeSsccCode(context)
}

/** The shown quick-mode location is the one stored by CommonFunctions.setQuickModeLocation. */
fun updateQuickModeLocationBarcode(context: Context) {
    quickModeLocationBarcode.value = QuickScanIssueFlow.getQuickModeLocationBarcode(context)
}

/** The GS1 pieces waiting to be combined; null hides the row. */
fun updateQuickModeGs1Pending(text: String?, seconds: Int) {
    quickModeGs1PendingText.value = text ?: ""
    quickModeGs1PendingSeconds.intValue = seconds
}

fun setQuickModeGs1PendingActions(book: Runnable?, cancel: Runnable?) {
    quickModeGs1PendingBook = book
    quickModeGs1PendingCancel = cancel
}

/**
 * Shows the positions of a document (receive picking) in the compose view. The first call fills
 * the menu of the document type and sets the content; later calls only replace the positions.
 */
fun setContentToMyScreen(
    composeView: ComposeView,
    firstLoad: Boolean,
    values: ResponseDocumentPositionList,
    onItemClickListener: DocumentPositionInterfaces.DocumentPositionOnItemClickListener?,
    onMenuItemClickListener: DocumentPositionInterfaces.MenuItemClickListener,
    onFabClickListener: DocumentPositionInterfaces.FabClickListener?,
    onNextOrderListener: DocumentPositionInterfaces.NextOrderListener?,
    allowedLocationUsageType: IFC.AllowedLocationUsageType,
    showHeadNumberOnPosition: Boolean,
    onBackPressedDispatcher: OnBackPressedDispatcher,
    documentType: Int,
    erpHeadColor: Long?,
    context: Context
) {
    documentPositions.value = ArrayList(values.documentPositionList)
    if (!firstLoad) return
    FillMenuItems(onMenuItemClickListener, documentType, context)
    composeView.setContent {
        Surface(modifier = Modifier.fillMaxSize()) {
            ApplicationScaffold(
                toolbarContent = null,
                topBar = { TopBarContent(onMenuItemClickListener, onBackPressedDispatcher) },
                content = {
                    DocumentPositionsContent(documentType, erpHeadColor, context, showHeadNumberOnPosition,
                        onItemClickListener, onNextOrderListener)
                },
                floatingActionButton = {
                    if (onFabClickListener != null && showFloatingActionBar.value) {
                        FloatingActionBar(onFabClickListener, false)
                    }
                }
            )
            if (showOverlay.value) {
                Box(modifier = Modifier.fillMaxSize().clickable(onClick = {}), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = colorResource(R.color.default_blue))
                }
            }
        }
    }
}

/** Quick mode drives the document when it is on for the document's warehouse (as the view model decides). */
private fun quickModeEnabled(context: Context, documentType: Int): Boolean {
    val head = documentHeadState.value ?: return false
    val warehouseId = CommonFunctions.getIntPreference(context, "quickmode_warehouse_id")
    val location = if (documentType == 12) head.location_to_id else head.location_from_id
    return CommonFunctions.getBooleanPreference(context, "quickmode_enabled") && location != null && location == warehouseId
}

@Composable
private fun DocumentPositionsContent(
    documentType: Int,
    erpHeadColor: Long?,
    context: Context,
    showHeadNumberOnPosition: Boolean,
    onItemClickListener: DocumentPositionInterfaces.DocumentPositionOnItemClickListener?,
    onNextOrderListener: DocumentPositionInterfaces.NextOrderListener?
) {
    val positions = documentPositions.value
    Column(modifier = Modifier.fillMaxSize()) {
        erpHeadColor?.let {
            Box(modifier = Modifier.fillMaxWidth().height(8.dp).background(Color(it)))
        }
        if (quickModeEnabled(context, documentType)) {
            QuickModeInfo(context, CommonFunctions.isQuickModeSsccTrackingEnabled(context), showGs1Pending = true)
        }
        if (showHistoryOnly.value) {
            DocumentPositionStatisticText(visibleRecords.intValue, allRecords.intValue)
        }
        if (positions.isEmpty()) {
            EmptyDocumentMessage()
        } else {
            LazyColumn(modifier = Modifier.weight(1f), state = rememberLazyListState()) {
                itemsIndexed(positions) { index, position ->
                    DocumentPositionRow(position, showHeadNumberOnPosition, index, onItemClickListener)
                    HorizontalDivider()
                }
            }
        }
        if (onNextOrderListener != null) {
            MoveToTheNextOrder(context, onNextOrderListener, nextOrderButtonError.value,
                nextOrderButtonColor.intValue, preventNextOrderButtonClick.value)
        }
    }
}

/**
 * A position: product code and name, scanned/expected amount; green when complete, red when
 * begun, grey (tap for the stock) when no location holds the product.
 */
@Composable
private fun DocumentPositionRow(
    position: ResponseDocumentPosition,
    showHeadNumber: Boolean,
    index: Int,
    listener: DocumentPositionInterfaces.DocumentPositionOnItemClickListener?
) {
    val sum = position.sum_amount ?: BigDecimal.ZERO
    val scanned = CommonFunctions.getFormatedValue(sum.add(position.unbinded_sum_amount ?: BigDecimal.ZERO))
    val expected = CommonFunctions.getFormatedValue(position.expected_amount ?: BigDecimal.ZERO)
    val noStock = scanned != expected && sum.signum() == 0 && position.id_location_navigated == null
    val color = when {
        scanned == expected -> R.color.default_dark_green
        sum.signum() != 0 -> R.color.default_dark_red
        noStock -> R.color.background_light_gray_overlay
        else -> R.color.color_primary_for_transparent
    }
    Column(
        modifier = Modifier.fillMaxWidth().background(colorResource(color)).clickable {
            when {
                noStock -> listener?.onProductNoStock(position)
                position.product_id_status == 702 -> listener?.onProductInactive(position)
                else -> listener?.onPositionClicked(position, index)
            }
        }.padding(8.dp)
    ) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(text = position.product_code ?: "", fontWeight = FontWeight.Bold, fontSize = 18.sp)
            Text(text = "$scanned/$expected", fontWeight = FontWeight.Bold, fontSize = 18.sp)
        }
        Text(text = position.product_name ?: "", maxLines = 2, overflow = TextOverflow.Ellipsis)
        if (showHeadNumber && !position.picking_head.isNullOrEmpty()) {
            Text(text = position.picking_head, fontSize = 12.sp)
        }
    }
}

/** "Positions: 12 / 40" - the rows shown of all rows of the document. */
@Composable
fun DocumentPositionStatisticText(visible: Int, all: Int) {
    Text(
        text = "${documentCountersLabel.value}: $visible / $all",
        modifier = Modifier.fillMaxWidth().background(colorResource(R.color.color_warning_transparent)).padding(4.dp),
        textAlign = TextAlign.Center,
        fontSize = smallFont
    )
}

/** A line of the quick-mode panel, in white on its coloured background. */
@Composable
fun TextRow(
    text: String,
    fontSize: TextUnit = smallFont,
    textAlign: TextAlign = TextAlign.Start,
    hasFixedContentWidth: Boolean = false,
    isBoldFont: Boolean = false
) {
    Text(
        text = text,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 2.dp),
        color = colorResource(R.color.default_white),
        fontSize = fontSize,
        textAlign = textAlign,
        fontWeight = if (isBoldFont) FontWeight.Bold else FontWeight.Normal,
        maxLines = if (hasFixedContentWidth) 1 else Int.MAX_VALUE,
        overflow = if (hasFixedContentWidth) TextOverflow.Ellipsis else TextOverflow.Clip
    )
}

/**
 * The top bar of the positions screens: back, the search field (while open) or the title, the
 * items shown always as icons and the others in the overflow menu.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TopBar(
    title: String,
    menuItems: List<ActionItem>,
    onMenuItemClick: DocumentPositionInterfaces.MenuItemClickListener,
    onBack: () -> Unit,
    searchTextState: MutableState<String>,
    isSearchExpandedState: MutableState<Boolean>
) {
    val overflowOpen = remember { mutableStateOf(false) }
    val visible = menuItems.filter { it.isVisible.value }
    // The search item passes the typed text to its listener and closes the field; a second tap
    // (or the keyboard's search key) submits.
    val search: (ActionItem) -> Unit = { item ->
        item.searchText.value = searchTextState.value
        item.clickAction()
        isSearchExpandedState.value = item.isExpended.value
        if (!item.isExpended.value) searchTextState.value = ""
    }
    TopAppBar(
        title = {
            val searchItem = visible.firstOrNull { it.actionItemType == itemType.SEARCHVIEW }
            if (isSearchExpandedState.value && searchItem != null) {
                TextField(
                    value = searchTextState.value,
                    onValueChange = { searchTextState.value = it },
                    singleLine = true,
                    placeholder = { Text(searchItem.title) },
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    keyboardActions = KeyboardActions(onSearch = { search(searchItem) })
                )
            } else {
                Text(title)
            }
        },
        navigationIcon = {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
            }
        },
        actions = {
            visible.filter { it.visibleAction == showAsAction.SHOW_AS_ACTION_ALWAYS.value }.forEach { item ->
                IconButton(onClick = { if (item.actionItemType == itemType.SEARCHVIEW) search(item) else item.clickAction() }) {
                    Icon(painterResource(item.iconRes), contentDescription = item.title)
                }
            }
            val overflow = visible.filter { it.visibleAction != showAsAction.SHOW_AS_ACTION_ALWAYS.value }
            if (overflow.isNotEmpty()) {
                IconButton(onClick = { overflowOpen.value = true }) {
                    Icon(Icons.Filled.MoreVert, contentDescription = null)
                }
                DropdownMenu(expanded = overflowOpen.value, onDismissRequest = { overflowOpen.value = false }) {
                    overflow.forEach { item ->
                        DropdownMenuItem(
                            text = { Text(item.title) },
                            onClick = {
                                overflowOpen.value = false
                                item.clickAction()
                            },
                            trailingIcon = if (item.actionItemType == itemType.CHECKBOX) {
                                { Checkbox(checked = item.isChecked.value, onCheckedChange = null) }
                            } else null
                        )
                    }
                }
            }
        }
    )
}

/** The rows of the issue-picking view lines. */
@Composable
fun ViewLinesListComposable(
    modifier: Modifier,
    lines: List<DocumentPositionViewLine>,
    listState: LazyListState,
    onItemClickListener: (DocumentPositionViewLine) -> Unit,
    onNoStockClickListener: (DocumentPositionViewLine) -> Unit
) {
    LazyColumn(modifier = modifier.fillMaxWidth(), state = listState) {
        itemsIndexed(lines) { _, line ->
            ViewLineRow(line, onItemClickListener, onNoStockClickListener)
            HorizontalDivider()
        }
    }
}

/**
 * A view line: product, issued/ordered amount and its picks; green when issued in full, red when
 * begun, grey (tap for the stock) when no source location holds the product.
 */
@Composable
private fun ViewLineRow(
    line: DocumentPositionViewLine,
    onItemClick: (DocumentPositionViewLine) -> Unit,
    onNoStock: (DocumentPositionViewLine) -> Unit
) {
    val issued = line.qty_Already_OnDoc
    val ordered = line.qty_Ordered_Total_For_Position
    val noStock = line.source_Id_Location_From == null && issued.signum() == 0
    val color = when {
        ordered.signum() > 0 && issued >= ordered -> R.color.default_dark_green
        issued.signum() > 0 -> R.color.default_dark_red
        noStock -> R.color.background_light_gray_overlay
        else -> R.color.color_primary_for_transparent
    }
    Column(
        modifier = Modifier.fillMaxWidth().background(colorResource(color))
            .clickable { if (noStock) onNoStock(line) else onItemClick(line) }.padding(8.dp)
    ) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(text = line.product_Code ?: "", fontWeight = FontWeight.Bold, fontSize = 18.sp)
            Text(
                text = CommonFunctions.getFormatedValue(issued) + "/" + CommonFunctions.getFormatedValue(ordered),
                fontWeight = FontWeight.Bold, fontSize = 18.sp
            )
        }
        Text(text = line.product_Name ?: "", maxLines = 2, overflow = TextOverflow.Ellipsis)
        line.picking_Head_Customer_Name?.let { Text(text = it, fontSize = 12.sp) }
        val picks = line.picks.mapNotNull { pick ->
            listOfNotNull(pick.location_Code, pick.sscc_Code, pick.serial).joinToString(" ").ifEmpty { null }
        }
        if (picks.isNotEmpty()) {
            Text(text = picks.joinToString(", "), fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
    }
}

/** The view lines under the header of the SSCC they are issued to (label shows the header). */
@Composable
fun SsccViewLinesList(lines: List<DocumentPositionViewLine>?, listState: LazyListState, sscc: String, label: Boolean) {
    Column(modifier = Modifier.fillMaxSize()) {
        if (label) {
            Column(modifier = Modifier.fillMaxWidth().background(colorResource(R.color.default_blue))) {
                TextRow(stringResource(R.string.toolbar_issue_to_sscc), smallFont, TextAlign.Center, isBoldFont = true)
                TextRow(sscc, bigFont, TextAlign.Center, hasFixedContentWidth = true, isBoldFont = true)
            }
        }
        ViewLinesListComposable(Modifier.weight(1f), lines.orEmpty(), listState, NoOpLineAction, NoOpLineAction)
    }
}

/** The view lines alone; the floating button above them hides while the list is at its bottom. */
@Composable
fun ViewLinesList(lines: List<DocumentPositionViewLine>?, isAtBottom: State<Boolean>, listState: LazyListState) {
    ViewLinesListComposable(
        Modifier.fillMaxSize().padding(bottom = if (isAtBottom.value) 0.dp else 8.dp),
        lines.orEmpty(), listState, NoOpLineAction, NoOpLineAction
    )
}

private val NoOpLineAction: (DocumentPositionViewLine) -> Unit = {}

/** The view lines with the issue-to-SSCC toolbar under them, for the preview of the list. */
@Composable
fun ViewLinesListPreviewWithToolBarInnerContent(
    lines: List<DocumentPositionViewLine>,
    listState: LazyListState,
    context: Context
) {
    Column(modifier = Modifier.fillMaxSize()) {
        ViewLinesListComposable(Modifier.weight(1f), lines, listState, NoOpLineAction, NoOpLineAction)
        DocumentToolbar(IssueToSsccToolbar.buttons(context, true), {})
    }
}

/** The progress of an issue that runs on the server; cancel becomes possible when it stalls. */
@Composable
fun IssueProgressDialog(progressPercent: Int, progressMessage: String, cancelEnabled: Boolean, onCancel: () -> Unit) {
    AlertDialog(
        onDismissRequest = {},
        confirmButton = {
            TextButton(onClick = onCancel, enabled = cancelEnabled) { Text(stringResource(R.string.cancel)) }
        },
        text = {
            Column {
                LinearProgressIndicator(progress = { progressPercent / 100f }, modifier = Modifier.fillMaxWidth())
                Text(text = "$progressPercent %  $progressMessage", modifier = Modifier.padding(top = 8.dp))
            }
        }
    )
}

// The slots of ViewLinesSurfaceContent.

fun toolbarButtonsContent(buttons: List<ToolbarButtonState>, onClick: (Int) -> Unit): @Composable () -> Unit =
    { DocumentToolbar(buttons, onClick, Modifier, true) }

fun scaffoldTopBar(
    onMenuItemClickListener: DocumentPositionInterfaces.MenuItemClickListener,
    onBackPressedDispatcher: OnBackPressedDispatcher
): @Composable () -> Unit = { TopBarContent(onMenuItemClickListener, onBackPressedDispatcher) }

fun scaffoldFab(
    onFabClickListener: DocumentPositionInterfaces.FabClickListener?,
    showIssueToSsccToolbar: Boolean,
    isAtBottom: State<Boolean>,
    nextOrderButton: State<Boolean>
): @Composable () -> Unit = { AnimatedFabContent(onFabClickListener, showIssueToSsccToolbar, isAtBottom, nextOrderButton) }

fun scaffoldContent(
    erpHeadColor: Long?,
    context: Context,
    viewModel: PickingIssuePositionsViewModel,
    lines: List<DocumentPositionViewLine>,
    listState: LazyListState,
    quickModeEnabled: State<Boolean>,
    onItemClickListener: DocumentPositionInterfaces.ViewLineOnItemClickListener?,
    nextOrderButton: State<Boolean>,
    onNextOrderListener: DocumentPositionInterfaces.NextOrderListener?
): @Composable () -> Unit {
    val content = PickingIssueListContent(erpHeadColor, context, viewModel, lines, listState, quickModeEnabled,
        onItemClickListener, nextOrderButton, onNextOrderListener)
    return { content() }
}

/** The toolbar under the list; in the vertical layout it stands at the side instead (toolbarButtonsContent). */
fun verticalToolbar(toolbarVertical: Boolean, buttons: List<ToolbarButtonState>, onClick: (Int) -> Unit): @Composable () -> Unit {
    val toolbar = PickingIssueToolbarContent(toolbarVertical, buttons, onClick)
    return { toolbar() }
}

/**
 * The scaffold of the positions screens: the top bar, the document toolbar at the bottom
 * (toolbarContent) or at the end (toolbarEndContent), the content and the floating button.
 */
@Composable
fun ApplicationScaffold(
    toolbarContent: (@Composable () -> Unit)?,
    topBar: @Composable () -> Unit,
    content: @Composable () -> Unit,
    floatingActionButton: @Composable () -> Unit,
    toolbarEndContent: (@Composable () -> Unit)? = null
) {
    ApplicationScaffold(
        topBar = topBar,
        floatingActionBar = floatingActionButton,
        activityContent = content,
        bottomBar = toolbarContent ?: {},
        sideBar = toolbarEndContent
    )
}

/** The default bottom bar of ApplicationScaffold: the screens that bring no toolbar have none. */
@Composable
fun BottomMainMenuView() {
}
