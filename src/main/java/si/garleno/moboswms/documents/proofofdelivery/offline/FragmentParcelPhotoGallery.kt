/*
 * Lists the parcel photos stored for a customer on a route and shows each as an image in a
 * vertical list. It finds them through FragmentParcelPhotoPreview's directory and file-name
 * prefix, so both screens must keep building names the same way.
 */
package si.garleno.moboswms.documents.proofofdelivery.offline

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import si.garleno.moboswms.ProofOfDelivery.DAO.QueryDao
import si.garleno.moboswms.R

/**
 * The parcel photos taken for the customer (arguments routeId, documentHeadId, -1 for all the
 * customer's documents, and selectedCustomer), oldest first.
 */
class FragmentParcelPhotoGallery : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_parcel_photo, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        val customer: QueryDao.CustomerOnRoutePOJO = args.getParcelable("selectedCustomer")!!
        // With documentHeadId -1 the prefix is only the customer's ERP code and an underscore, so
        // photos of all its documents match; for code C1 and document 42 it is C1_42_.
        val prefix = FragmentParcelPhotoPreview.photoPrefix(customer, args.getInt("documentHeadId"))
        // listFiles gives null when the directory cannot be read, and orEmpty turns that into no
        // photos.
        val photos = FragmentParcelPhotoPreview.photoDirectory(requireContext(), args.getInt("routeId"))
            .listFiles { file -> file.name.startsWith(prefix) }.orEmpty().sortedBy { it.lastModified() }
        view.findViewById<TextView>(R.id.fragment_parcel_photo_tv_title)!!.text =
            if (photos.isEmpty()) getString(R.string.label_no_data) else customer.customer_name
        val list = view.findViewById<LinearLayout>(R.id.fragment_parcel_photo_ll_photos)!!
        for (photo in photos) {
            // decodeFile loads each photo at full size; a file it cannot decode gives null and an
            // empty image.
            list.addView(ImageView(requireContext()).apply { setImageBitmap(BitmapFactory.decodeFile(photo.path)) })
        }
    }
}
