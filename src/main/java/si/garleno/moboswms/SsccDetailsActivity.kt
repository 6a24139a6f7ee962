package si.garleno.moboswms

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import si.garleno.moboswms.BarcodeParsers.GS1Parser
import si.garleno.moboswms.Communication.WebService
import si.garleno.moboswms.Interfaces.RestInterface
import si.garleno.moboswms.Services.BarcodeScanFlow
import si.garleno.moboswms.SupportClasses.CommonFunctions
import si.garleno.moboswms.domain.response.ResponseSscc
import si.garleno.moboswms.domain.response.ResponseSsccData

/**
 * The contents of an SSCC (requestSsccDetails): opened with the extra "ssccCode" it shows that
 * SSCC at once; without it, it waits for an SSCC to be scanned or typed.
 */
class SsccDetailsActivity : AppCompatActivity() {

    enum class SsccScreenMode { INPUT, DETAILS }

    val _snackbarHostState = SnackbarHostState()
    val responseSsccState: MutableState<ResponseSscc> = mutableStateOf(ResponseSscc())
    val screenModeState: MutableState<SsccScreenMode> = mutableStateOf(SsccScreenMode.INPUT)
    /** The content rows of the SSCC shown. */
    val ssccContent = mutableStateListOf<ResponseSsccData>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { SsccScaffoldContent(this, responseSsccState, screenModeState) }
        intent.getStringExtra("ssccCode")?.let { requestSsccDetails(it) }
    }

    override fun onResume() {
        super.onResume()
        BarcodeScanFlow.setBarcodeListener({ barcode -> runOnUiThread { requestSsccDetails(barcode) } }, this)
    }

    override fun onPause() {
        BarcodeScanFlow.clearBarcodeListener()
        super.onPause()
    }

    /** Back to the input, for another SSCC. */
    fun newSscc() {
        screenModeState.value = SsccScreenMode.INPUT
    }

    /**
     * Loads the contents of the SSCC of a scanned GS1 code or a plain code. A refusal is shown and
     * the screen stays as it was.
     */
    fun requestSsccDetails(input: String) {
        val code = GS1Parser().parse(input.trim(), this)?.sscc?.takeIf { it.isNotEmpty() } ?: input.trim()
        if (code.isEmpty()) return
        WebService.createService(RestInterface::class.java, "AndroidCommonApi.svc/", this)
            .requestSsccDetails(code)
            .enqueue(object : Callback<List<ResponseSsccData>> {
                override fun onResponse(call: Call<List<ResponseSsccData>>, response: Response<List<ResponseSsccData>>) {
                    if (CommonFunctions.requestIsErrorJson(this@SsccDetailsActivity, response, code)) return
                    ssccContent.clear()
                    ssccContent.addAll(response.body() ?: emptyList())
                    responseSsccState.value = ResponseSscc().apply { Code = code }
                    screenModeState.value = SsccScreenMode.DETAILS
                }

                override fun onFailure(call: Call<List<ResponseSsccData>>, t: Throwable) {
                    CommonFunctions.requestShowFailure(this@SsccDetailsActivity, t)
                }
            })
    }
}
