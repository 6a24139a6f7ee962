package si.garleno.moboswms.documents.proofofdelivery.offline

import android.graphics.Bitmap
import androidx.lifecycle.ViewModel

/**
 * What the proof-of-delivery screens share within ProofOfDeliveryActivity: the signature drawn on
 * the pad, kept while the receiver's contact is chosen on the search screen.
 */
class SharedViewModel : ViewModel() {
    var signatureData: Bitmap? = null
}
