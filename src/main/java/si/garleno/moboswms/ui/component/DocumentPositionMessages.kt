package si.garleno.moboswms.ui.component

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import si.garleno.moboswms.Interfaces.DocumentPositionInterfaces
import si.garleno.moboswms.R

/** Shown in place of the list when the document has no positions. */
@Composable
fun EmptyDocumentMessage() {
    Box(modifier = Modifier.fillMaxSize().padding(16.dp), contentAlignment = Alignment.Center) {
        Text(text = stringResource(R.string.document_no_positions_hint), textAlign = TextAlign.Center)
    }
}

/**
 * The button that closes the document and opens the next order, in the colour the screen gives it,
 * with the reason above it when the document could not be closed as it is.
 */
@Composable
fun MoveToTheNextOrder(
    context: Context,
    onNextOrderListener: DocumentPositionInterfaces.NextOrderListener?,
    error: String,
    colorRes: Int,
    preventClick: Boolean
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        if (error.isNotEmpty()) {
            Text(text = error, color = colorResource(colorRes), modifier = Modifier.padding(bottom = 4.dp))
        }
        Button(
            onClick = { onNextOrderListener?.onNextOrderListener() },
            enabled = !preventClick && onNextOrderListener != null,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = colorResource(colorRes))
        ) {
            Text(text = context.getString(R.string.next_order))
        }
    }
}
