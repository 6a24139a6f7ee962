/*
 * Draws the quick-mode header strip in Jetpack Compose from shared quick-mode values: the common
 * location, an optional SSCC block, an optional pending GS1 confirmation row and an optional stock
 * panel. QuickModeInfo refreshes the location, and the SSCC code when asked, once on entry, then
 * reads the current values each time it composes. The pending-GS1 buttons run whichever book and
 * cancel callbacks are set when tapped. QuickStockPanelRow turns a QuickStockPanel into a titled
 * row of one to three equal-width columns, separated by thin dividers and each drawn by
 * QuickStockColumn.
 */
package si.garleno.moboswms.ui.component

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.*
import si.garleno.moboswms.R
import si.garleno.moboswms.SupportClasses.QuickStockPanel

/**
 * Info vrstica quick moda. Pokaže skupno lokacijo pod headerjem.
 * showSscc=true doda SSCC blok; showGs1Pending=true doda vrstico za
 * čakajoči GS1 (potrdi/prekliči); showStock=true pod info vrstico
 * doda kompaktni panel zaloge.
 */
@Composable
fun QuickModeInfo(context: Context, showSscc: Boolean = false, labelRes: Int = R.string.stock_transfer_quick_mode_common_location_to, showGs1Pending: Boolean = false, showStock: Boolean = false) {
   // Keyed on Unit, so the refresh runs once when the header enters composition and is not
   // repeated on recomposition; turning showSscc on later does not refresh the SSCC code until the
   // composable leaves and re-enters composition.
   LaunchedEffect(Unit) {
      updateQuickModeLocationBarcode(context)
      if (showSscc) updateQuickModeSsccCode(context)
   }

   // Caption and location stack in one blue column; labelRes lets callers change the caption while
   // the location value stays the same.
   Column(
      modifier = Modifier.background(color = colorResource(id = R.color.default_blue)),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start
   ) {
      TextRow(context.getString(labelRes),
         fontSize = smallFont, textAlign = TextAlign.Center, isBoldFont = true
      )
      // Skupna lokacija.
      TextRow(quickModeLocationBarcode.value,
         fontSize = bigFont, textAlign = TextAlign.Center, hasFixedContentWidth = true, isBoldFont = true
      )
   }

   // SSCC PARTIAL RECEIVE.
   if (showSscc) {
      // The background shows the SSCC state: orange while no code is set, green once one is
      // present.
      Box(Modifier.fillMaxWidth().background(colorResource(id = if (quickModeSsccCode.value.isEmpty())
         R.color.default_orange else R.color.default_green)), contentAlignment = Alignment.TopStart) {
         Column(
            modifier = Modifier.fillMaxWidth().align(Alignment.Center),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
         ) {
            TextRow(context.getString(R.string.sscc_partial_receive_switch_label),
               fontSize = smallFont, textAlign = TextAlign.Center, isBoldFont = true
            )
            TextRow(quickModeSsccCode.value,
               fontSize = bigFont, textAlign = TextAlign.Center, hasFixedContentWidth = true, isBoldFont = true
            )
         }
         // The clear icon appears only when there is a code to clear, aligned to the right edge
         // over the text column.
         if (quickModeSsccCode.value.isNotEmpty()) {
            Image(painterResource(id = R.drawable.ic_close_white_24dp), 
               contentDescription = stringResource(id = R.string.sscc_partial_receive_clear_hint),
               modifier = Modifier.align(Alignment.CenterEnd).padding(8.dp).clickable {
                  clearQuickModeSsccCode(context)
               }
            )
         }
      }
   }

   // Čakajoča GS1 vrstica: potrdi ali prekliči.
   if (showGs1Pending && quickModeGs1PendingText.value.isNotEmpty()) {
      // The row is hidden both when the flag is off and when the pending text is empty, so an
      // empty pending value removes it even if the caller asks for it.
      Box(Modifier.fillMaxWidth().background(colorResource(id = R.color.default_blue)),
         contentAlignment = Alignment.TopStart) {
         // The 96dp end padding keeps the text clear of the two buttons: each is 32dp plus 8dp
         // padding on both sides, so 48dp, and two make 96dp.
         Column(
            modifier = Modifier.fillMaxWidth().padding(end = 96.dp).align(Alignment.CenterStart),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
         ) {
            val pendingTitle = context.getString(R.string.quick_issue_gs1_pending_title)
            // The pending seconds value is substituted into the title resource with String.format
            // in the default locale, so that resource needs a placeholder matching the value's
            // type.
            val pendingTitleFmt = String.format(pendingTitle, quickModeGs1PendingSeconds.value)
            TextRow(pendingTitleFmt,
               fontSize = smallFont,
               textAlign = TextAlign.Center,
               isBoldFont = true
            )
            TextRow(quickModeGs1PendingText.value,
               fontSize = bigFont,
               textAlign = TextAlign.Center,
               hasFixedContentWidth = true,
               isBoldFont = true
            )
         }
         Row(modifier = Modifier.align(Alignment.CenterEnd),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
         ) {
            Image(painterResource(id = R.drawable.ic_done_white_48dp),
               contentDescription = stringResource(id = R.string.quick_issue_gs1_pending_book),
               modifier = Modifier.padding(8.dp).size(32.dp).clickable {
                  // The book callback is nullable; when none is set the tap does nothing. It is
                  // read at tap time, so the most recently assigned callback runs.
                  quickModeGs1PendingBook?.run()
               }
            )
            Image(painterResource(id = R.drawable.ic_close_white_24dp),
               contentDescription = stringResource(id = R.string.quick_issue_gs1_pending_cancel),
               modifier = Modifier.padding(8.dp).size(32.dp).clickable {
                  // Cancel follows the same rule as book: a null callback makes the tap a no-op.
                  quickModeGs1PendingCancel?.run()
               }
            )
         }
      }
   }

   // Panel zaloge pod info vrstico.
   val stockPanel = quickModeStockPanel.value
   // The value is first copied into a local so that the null check smart-casts it to a non-null
   // QuickStockPanel for the call below.
   if (showStock && stockPanel != null) {
      QuickStockPanelRow(context = context, title = quickModeStockTitle.value,
         panel = stockPanel
      )
   }
}

/**
 * Kompakten panel zaloge: opcijski naslov + vrstica stolpcev.
 * Vsak stolpec ima spredaj ikono (warehouse|pin|barcode).
 */
@Composable
fun QuickStockPanelRow(context: Context, title: String, panel: QuickStockPanel) {
   // A dark overlay with a 2dp blue border sets the panel apart from the blue header rows above
   // it.
   Column(
      modifier = Modifier.fillMaxWidth()
         .background(color = colorResource(id = R.color.background_dark_gray_overlay))
         .border(width = 2.dp, color = colorResource(id = R.color.default_blue))
         .padding(top = 4.dp, bottom = 4.dp),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start
   ) {
      // Naslov sestavi QuickStockPanel.getRowTitle().
      val rowTitle = panel.getRowTitle(title)
      // An empty title from getRowTitle drops the title line entirely instead of leaving a blank
      // line.
      if (rowTitle.isNotEmpty()) {
         Text(text = rowTitle,
            color = colorResource(id = R.color.default_whitish),
            fontSize = 13.sp,
            overflow = TextOverflow.Ellipsis,
            textAlign = TextAlign.Center,
            maxLines = 1,
            modifier = Modifier.fillMaxWidth().padding(start = 8.dp, end = 8.dp)
         )
      }
      // Stolpci: skladišče | lokacija | lot. Višina IntrinsicSize.Min,
      // da se delilniki raztegnejo čez celo vrstico.
      Row(modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min),
         horizontalArrangement = Arrangement.Start,
         verticalAlignment = Alignment.Top
      ) {
         // The warehouse column is always shown, is never flagged empty, so it is never orange,
         // and has no subtext. Each column takes weight 1f: with location and lot present every
         // column gets a third of the width, and with warehouse alone it fills the row.
         QuickStockColumn(modifier = Modifier.weight(1f),
            iconRes = R.drawable.outline_warehouse_white_24,
            label = stringResource(id = R.string.quick_mode_stock_panel_warehouse),
            value = panel.getWarehouseText(),
            isEmpty = false,
            subText = "")
         // A divider is added only before each optional column, so dividers fall between columns
         // and never at the row edges.
         if (panel.hasLocation()) {
            QuickStockDivider()
            QuickStockColumn(modifier = Modifier.weight(1f), iconRes = R.drawable.outline_push_pin_24,
               label = panel.getLocationLabel(context),
               value = panel.getLocationText(), isEmpty = panel.isLocationEmpty(),
               subText = panel.getLocationSubText(context))
         }
         // The lot column uses the lot code itself as its label and shows the compact lot subtext
         // under the value.
         if (panel.hasLot()) {
            QuickStockDivider()
            QuickStockColumn(modifier = Modifier.weight(1f), iconRes = R.drawable.baseline_barcode_reader_24,
               label = panel.getLotCode(),
               value = panel.getLotText(), isEmpty = panel.isLotEmpty(),
               subText = panel.getCompactLotSubText(context))
         }
      }
   }
}

/**
 * A 1dp gray vertical line; fillMaxHeight spans the full row because the parent Row's height is
 * fixed to its intrinsic minimum, without which the height would not be bounded by the columns.
 */
@Composable
private fun QuickStockDivider() {
   Box(modifier = Modifier.width(1.dp).fillMaxHeight().background(
      color = colorResource(id = R.color.default_gray))
   )
}

/**
 * Stolpec z ikono in label-om, veliko bold vrednostjo (20sp)
 * in opcijskim subText-om (11sp) pod vrednostjo.
 */
@Composable
private fun QuickStockColumn(modifier: Modifier, @DrawableRes iconRes: Int,
   label: String, value: String, isEmpty: Boolean, subText: String) {
   // The caller's modifier carries the weight; the 4dp horizontal padding is chained after it, so
   // it insets content inside the weighted slot.
   Column(modifier = modifier.padding(horizontal = 4.dp),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.CenterHorizontally
   ) {
      Row(horizontalArrangement = Arrangement.Start,
         verticalAlignment = Alignment.CenterVertically
      ) {
         // The icon has no content description, so accessibility services skip it and the label
         // beside it carries the meaning; it is tinted blue whatever the drawable's own color.
         Image(painter = painterResource(id = iconRes),
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            colorFilter = ColorFilter.tint(color = colorResource(id = R.color.default_blue))
         )
         // Long labels are cut to one line with an ellipsis, so column width set by the weight is
         // not exceeded.
         Text(text = label,
            color = colorResource(id = R.color.default_whitish),
            fontSize = 12.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            modifier = Modifier.padding(start = 4.dp)
         )
      }
      // Prazna vrednost je oranžna.
      Text(text = value,
         color = colorResource(id = if (isEmpty) R.color.default_orange else R.color.default_white),
         fontSize = 20.sp,
         fontWeight = FontWeight.Bold,
         maxLines = 1
      )
      // Subtext is drawn only when non-empty, so such columns are shorter; the row takes the
      // height of its tallest column and the dividers stretch to match.
      if (subText.isNotEmpty()) {
         Text(text = subText,
            color = colorResource(id = R.color.default_whitish),
            fontSize = 11.sp,
            maxLines = 1
         )
      }
   }
}
