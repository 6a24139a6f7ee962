/*
 * Three composables make up the SSCC details screen: a top bar with the title, a floating button
 * that calls activity.newSscc(), and a body that switches on screenModeState. In INPUT mode the
 * body keeps the typed code in remembered local state and hands it to activity.requestSsccDetails
 * on OK. Otherwise it shows the code held in responseSsccState and one text row per entry of
 * activity.ssccContent. The activity owns both states and the content list; these functions only
 * read them and call back.
 */
package si.garleno.moboswms

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import si.garleno.moboswms.SupportClasses.CommonFunctions
import si.garleno.moboswms.domain.response.ResponseSscc

/** The top bar of the SSCC details: the screen's title. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SsccDetailsPrimary(activity: SsccDetailsActivity) {
    TopAppBar(title = { Text(activity.getString(R.string.action_sscc_details)) })
}

/** The button that asks for another SSCC. */
@Composable
fun SsccDetailsSecondary(activity: SsccDetailsActivity) {
    FloatingActionButton(onClick = { activity.newSscc() }) {
        // The button's label reuses the text of the input field's label.
        Text(stringResource(R.string.generate_sscc_input_sscc), modifier = Modifier.padding(horizontal = 16.dp))
    }
}

/** The input of an SSCC code, or the contents of the SSCC shown. */
@Composable
fun SsccDetailsTertiary(
    activity: SsccDetailsActivity,
    responseSsccState: MutableState<ResponseSscc>,
    screenModeState: MutableState<SsccDetailsActivity.SsccScreenMode>
) {
    if (screenModeState.value == SsccDetailsActivity.SsccScreenMode.INPUT) {
        // The code is remembered only while the INPUT branch stays in composition, so leaving
        // INPUT mode and coming back starts with an empty field.
        var code by remember { mutableStateOf("") }
        Column(modifier = Modifier.padding(16.dp)) {
            OutlinedTextField(value = code, onValueChange = { code = it }, singleLine = true,
                label = { Text(stringResource(R.string.generate_sscc_input_sscc)) }, modifier = Modifier.fillMaxWidth())
            // The code is passed as typed, untrimmed and possibly empty.
            Button(onClick = { activity.requestSsccDetails(code) }) { Text(stringResource(R.string.ok)) }
        }
    } else {
        Column(modifier = Modifier.padding(16.dp)) {
            // A null Code fills the title with an empty text.
            Text(stringResource(R.string.sscc_content_title, responseSsccState.value.Code ?: ""))
            LazyColumn {
                items(activity.ssccContent) { row ->
                    val serial = listOfNotNull(row.Serial, row.Serial_lot).joinToString(" / ")
                    // Nulls among Serial and Serial_lot are dropped before joining, so "S1" and
                    // "L7" give "S1 / L7", one alone shows by itself, and none leaves nothing
                    // before the colon; the amount goes through getFormatedValue, so 12.500 shows
                    // as 12.5 and null as 0.
                    Text("${row.Product_code} ${row.Product_name} $serial: ${CommonFunctions.getFormatedValue(row.Amount)}",
                        modifier = Modifier.padding(vertical = 8.dp))
                }
            }
        }
    }
}
