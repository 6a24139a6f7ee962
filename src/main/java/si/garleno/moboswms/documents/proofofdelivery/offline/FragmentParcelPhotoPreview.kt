package si.garleno.moboswms.documents.proofofdelivery.offline

import android.content.ActivityNotFoundException
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import si.garleno.moboswms.ProofOfDelivery.DAO.QueryDao
import si.garleno.moboswms.R
import java.io.File
import java.io.FileOutputStream

/**
 * Takes a photo of the parcels (arguments routeId, documentHeadId, -1 for all the customer's
 * documents, and selectedCustomer) with the camera app, stores it as a JPEG among the route's
 * photos and shows it.
 */
class FragmentParcelPhotoPreview : Fragment() {

    private val takePhoto = registerForActivityResult(ActivityResultContracts.TakePicturePreview()) { bitmap -> bitmap?.let { store(it) } }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_parcel_photo, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.fragment_parcel_photo_tv_title)!!.text = customer().customer_name
        if (savedInstanceState == null) {
            try {
                takePhoto.launch(null)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(activity, e.message, Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun customer(): QueryDao.CustomerOnRoutePOJO = requireArguments().getParcelable("selectedCustomer")!!

    private fun store(bitmap: Bitmap) {
        val args = requireArguments()
        val file = File(photoDirectory(requireContext(), args.getInt("routeId")),
            photoPrefix(customer(), args.getInt("documentHeadId")) + System.currentTimeMillis() + ".jpg")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        view?.findViewById<LinearLayout>(R.id.fragment_parcel_photo_ll_photos)?.addView(ImageView(requireContext()).apply { setImageBitmap(bitmap) })
    }

    companion object {
        /** The parcel photos of a route, in the app's files. */
        fun photoDirectory(context: Context, routeId: Int): File =
            File(context.filesDir, "parcel_photos/$routeId").apply { mkdirs() }

        /** The start of the names of a customer's photos, of one document or (documentHeadId -1) of all. */
        fun photoPrefix(customer: QueryDao.CustomerOnRoutePOJO, documentHeadId: Int): String =
            customer.customer_erp_code + "_" + (if (documentHeadId == -1) "" else "${documentHeadId}_")
    }
}
