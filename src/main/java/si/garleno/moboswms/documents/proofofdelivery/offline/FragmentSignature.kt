/*
 * Captures a delivery recipient's signature for one customer stop on a route and writes it to that
 * customer's proof-of-delivery document heads. onViewCreated fills the screen from navigation args
 * and wires the listeners. The save button runs onSignClick, which checks the name and signature,
 * then location permission, and may fetch the last known location. It then calls
 * saveProofOfDeliverySignature, which picks documents by mode, updates them in one Room
 * transaction, logs, and hands off to finishAfterSave for navigation. The drawn bitmap lives in
 * the activity-scoped SharedViewModel, so it outlasts a trip to the contact search screen and
 * back.
 */
package si.garleno.moboswms.documents.proofofdelivery.offline

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.LocationManager
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController

import com.github.gcacace.signaturepad.views.SignaturePad
import com.google.android.gms.location.LocationServices

import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import android.location.Location

import si.garleno.moboswms.LogManager
import si.garleno.moboswms.R
import si.garleno.moboswms.SupportClasses.CommonFunctions
import si.garleno.moboswms.databinding.ContentProofOfDeliverySignatureBinding
import si.garleno.moboswms.domain.ClickUtils
import si.garleno.moboswms.domain.Session
import si.garleno.moboswms.domain.SyncManager
import si.garleno.moboswms.ProofOfDelivery.DAO.DocumentHeadProofOfDeliveryDao
import si.garleno.moboswms.ProofOfDelivery.DAO.QueryDao
import si.garleno.moboswms.ProofOfDelivery.ProofOfDeliveryDatabase
import si.garleno.moboswms.viewmodel.FragmentCustomerDeliveryViewModel

class FragmentSignature : Fragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView; the binding getter throws outside that
     * window, so code that can run late reads _binding instead.
     */
    private var _binding: ContentProofOfDeliverySignatureBinding? = null
    private val binding get() = _binding!!
    private lateinit var queryDao: QueryDao
    private lateinit var documentHeadProofOfDeliveryDao: DocumentHeadProofOfDeliveryDao
    private lateinit var selectedCustomer: QueryDao.CustomerOnRoutePOJO
    private lateinit var selectedCustomerContact: QueryDao.ContactsOfCustomerPOJO
    lateinit var viewModel: FragmentCustomerDeliveryViewModel
    private val sharedViewModel: SharedViewModel by activityViewModels()
    /**
     * Route id and both package counts stay -1 until onViewCreated copies them from the args.
     */
    private var selectedRouteId = -1
    private var realisedNumOfPackages = -1
    private var numOfPackages = -1
    /**
     * Kept by the pad listener and checked by onSignClick before anything is saved.
     */
    private var signed = false
    /**
     * Stays null unless a lastLocation request completes with a value. While null, the document's
     * GPS fields are left untouched.
     */
    private var location: Location? = null
    /**
     * Recipient name and note come in as args and are sent back out by onContactSearchClick, so
     * typed text survives the contact search round trip.
     */
    private var recipientName: String = ""
    private var note: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = ContentProofOfDeliverySignatureBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = FragmentSignatureArgs.fromBundle(requireArguments())
        selectedCustomer = args.selectedCustomer

        CommonFunctions.setTextAndVisibility(binding.contentProofOfDeliverySignatureAddressCustomerAddress, selectedCustomer.customer_address)
        CommonFunctions.setTextAndVisibility(binding.contentProofOfDeliverySignatureAddressCustomerCity, selectedCustomer.customer_city)
        CommonFunctions.setTextAndVisibility(binding.contentProofOfDeliverySignatureAddressCustomerName, selectedCustomer.customer_name)
        CommonFunctions.setTextAndVisibility(binding.contentProofOfDeliverySignatureAddressCustomerContact, selectedCustomer.customer_contact)
        CommonFunctions.setTextAndVisibility(binding.contentProofOfDeliverySignatureAddressCustomerPhone, selectedCustomer.customer_phone)
        CommonFunctions.setTextAndVisibility(binding.contentProofOfDeliverySignatureAddressPostalCode, selectedCustomer.customer_postal_code)

        selectedRouteId = args.routeId
        realisedNumOfPackages = args.realisedNumberOfPackages
        binding.contentProofOfDeliverySignatureRealisedPackageCount.setText(realisedNumOfPackages.toString())

        numOfPackages = args.numberOfPackages
        binding.contentProofOfDeliverySignatureSumPackageCount.setText(numOfPackages.toString())

        selectedCustomerContact = args.selectedCustomerContact
        recipientName = args.recipientName
        note = args.note

        // A contact id above zero is treated as a chosen contact. Only then is a stored bitmap put
        // back on the pad; with no contact the pad starts empty even if sharedViewModel still
        // holds one.
        if (selectedCustomerContact.customerContactId > 0) {
            var contactName = selectedCustomerContact.contact_name
            // With an empty last name the result keeps a trailing space, e.g. "Ana" + " " + "" =
            // "Ana ". A chosen contact therefore never leaves the contact field equal to "".
            contactName += " " + selectedCustomerContact.contact_last_name
            binding.contentProofOfDeliverySignatureContactName.setText(contactName)
            binding.contentProofOfDeliverySignatureContactEmail.setText(selectedCustomerContact.contact_email)

            if (sharedViewModel.signatureData != null) {
                binding.contentProofOfDeliverySignaturePad.setSignatureBitmap(sharedViewModel.signatureData)
            }
        }

        binding.contentProofOfDeliverySignatureRecipientName.setText(recipientName)
        binding.contentProofOfDeliverySignatureNote.setText(note)

        // Clearing the pad also fires the pad's onClear, which resets signed. Dropping the shared
        // bitmap stops it being restored later.
        binding.contentProofOfDeliverySignatureBtnClear.setOnClickListener {
            binding.contentProofOfDeliverySignaturePad.clear()
            sharedViewModel.signatureData = null
        }

        binding.contentProofOfDeliverySignatureRecipientContactSearch.setOnClickListener { onContactSearchClick() }

        binding.contentProofOfDeliverySignatureBtnSave.setOnClickListener {
            ClickUtils.preventTwoClick(it)
            onSignClick()
        }

        binding.contentProofOfDeliverySignaturePad.setOnSignedListener(object : SignaturePad.OnSignedListener {
            override fun onStartSigning() { }

            override fun onSigned() {
                // Copies the current drawing into the shared view model on every completed stroke,
                // so it can be restored after returning from contact search.
                sharedViewModel.signatureData = binding.contentProofOfDeliverySignaturePad.signatureBitmap!!
                signed = true
            }

            override fun onClear() {
                signed = false
            }
        })

        // The DAOs are only used from click handlers and their callbacks, which run after this
        // point.
        queryDao = ProofOfDeliveryDatabase.getInstance(requireActivity().applicationContext).queryDao
        documentHeadProofOfDeliveryDao = ProofOfDeliveryDatabase.getInstance(requireActivity().applicationContext).documentHeadProofOfDeliveryDao
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    fun onSignClick() {
        // Passes when either field has text. For example, a contact name of " " from a contact
        // with empty names is enough to continue.
        if (_binding?.contentProofOfDeliverySignatureRecipientName?.text.toString() == "" &&
            _binding?.contentProofOfDeliverySignatureContactName?.text.toString() == "") {
            val alertDialog = CommonFunctions.getAlertWithMessage(
                getString(R.string.content_proof_of_delivery_signature_recipient_name_missing),
                null,
                R.drawable.ic_warning_white_48dp,
                activity,
                null
            )

            // Skips showing the dialog while the activity is finishing.
            if (!requireActivity().isFinishing) {
                alertDialog.show()
            }

            return
        }

        // The signature check comes second, so a missing name is reported first.
        if (!signed) {
            val alertDialog = CommonFunctions.getAlertWithMessage(
                getString(R.string.content_proof_of_delivery_signature_recipient_signature_missing),
                null,
                R.drawable.ic_warning_white_48dp,
                activity,
                null
            )

            if (!requireActivity().isFinishing) {
                alertDialog.show()
            }

            return
        }

        // Request access to device location
        try {
            // Asks for fine location with request code 101 but does not wait for the answer; the
            // permission check below runs straight away.
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(requireActivity(), arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 101)
            }
        } catch (e: Exception) {
            Toast.makeText(activity, e.message, Toast.LENGTH_LONG).show()
        }

        val fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(requireContext())

        // checkPermissions needs coarse and fine location both granted. If they are not, this
        // click ends with another permission request and nothing is saved, so the user must press
        // save again.
        if (checkPermissions()) {
            // Get location
            if (isLocationEnabled()) {
                // The save runs inside the callback, and task.result may be null when no last
                // location exists. Reading the result of a failed task throws; the catch then
                // shows the message and nothing is saved.
                fusedLocationProviderClient.lastLocation.addOnCompleteListener(requireActivity()) { task ->
                    try {
                        location = task.result
                        saveProofOfDeliverySignature()
                    } catch (e: Exception) {
                        Toast.makeText(activity, e.message, Toast.LENGTH_LONG).show()
                    }
                }
            }
            else {
                // With location services off, saving goes ahead using whatever location holds,
                // which is null unless an earlier attempt on this fragment set it.
                saveProofOfDeliverySignature()
            }
        } else {
            requestPermission()
        }
    }

    /**
     * Sends the current name and note fields along with the route data, so they come back as args
     * when this screen is shown again.
     */
    fun onContactSearchClick() {
        val action = FragmentSignatureDirections.actionSignatureFragmentToSearchCustomerContactActivity(
            selectedCustomer, selectedRouteId, numOfPackages, realisedNumOfPackages,
            binding.contentProofOfDeliverySignatureRecipientName.text.toString(),
            binding.contentProofOfDeliverySignatureNote.text.toString())

        findNavController().navigate(action)
    }

    private fun saveProofOfDeliverySignature() {
        // Shadows the property getter and returns quietly if the view is gone, which can happen
        // when the location callback arrives late.
        val binding = _binding ?: return // don't crash if the fragment view is destroyed

        val generalSettings = Session.getGeneralSettingKey(context)
        // Missing general settings mean single mode.
        val bulkMode = generalSettings?.isBulkDocumentConfirmationEnabled ?: false

        // Get all rows for this customer, then filter based on mode
        val allRows = PodGroupHelper.getGroupRows(queryDao, selectedRouteId, selectedCustomer)
        // Bulk mode signs rows that are both open and marked. Single mode signs every row whose
        // uploadStatus is 0.
        val documentHeadsToSign = if (bulkMode) {
            // Bulk mode: only sign marked open documents
            allRows.filter { PodGroupHelper.isOpen(it) && PodGroupHelper.isMarked(queryDao, it) }
        } else {
            // Single mode: sign documents with upload status 0
            allRows.filter { it.uploadStatus == 0 }
        }

        // An empty list in bulk mode shows a warning and stays on this screen. In single mode it
        // navigates on as if saved, without writing anything.
        if (documentHeadsToSign.isEmpty()) {
            if (bulkMode) {
                LogManager.log(requireContext(), "saveProofOfDeliverySignature", "No marked documents to sign", null, null, null, null, null, selectedRouteId)
                val alertDialog = CommonFunctions.getAlertWithMessage(
                    getString(R.string.content_proof_of_delivery_no_documents_selected),
                    null,
                    R.drawable.ic_warning_white_48dp,
                    activity,
                    null
                )

                if (!requireActivity().isFinishing) {
                    alertDialog.show()
                }

                return
            } else {
                finishAfterSave(false)
                return
            }
        }

        val timestamp = Date()
        // Locale.US keeps digits and separators fixed. One timestamp is used for both the
        // delivered and closed times.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

        val signatureBitmap = binding.contentProofOfDeliverySignaturePad.signatureBitmap!!
        // Renders the pad view into its bitmap and encodes it as JPEG. If encoding throws, an
        // empty array is stored.
        val signatureData = stuffBitmapToJPEG(signatureBitmap, binding.contentProofOfDeliverySignaturePad)

        val recipientName = binding.contentProofOfDeliverySignatureRecipientName.text.toString()
        val contactName = binding.contentProofOfDeliverySignatureContactName.text.toString()
        val contactEmail = binding.contentProofOfDeliverySignatureContactEmail.text.toString()
        val noteText = binding.contentProofOfDeliverySignatureNote.text.toString()
        val workerId = Session.getWorker(context).id_user

        try {
            val db = ProofOfDeliveryDatabase.getInstance(requireContext())
            // All document updates commit together. An exception rolls every one back and lands in
            // the catch below.
            db.runInTransaction {
                for (docHead in documentHeadsToSign) {
                    // Compares the document's package total with packagesConfirmed. Totals 5 and 5
                    // give 1009, 5 and 3 give 1010, and 5 and 0 give 1011. Because equality is
                    // tested first, 0 and 0 gives 1009.
                    val numOfPackages = queryDao.getNumberOfPackagesForDocumentHead(docHead.documentHeadId)

                    docHead.signatureStatus =
                        if (numOfPackages == docHead.packagesConfirmed)
                            1009
                        else if (docHead.packagesConfirmed > 0)
                            1010
                        else
                            1011
                    docHead.receiverName = recipientName
                    docHead.receiverSignature = signatureData
                    docHead.deliveredDateTime = sdf.format(timestamp)
                    location?.let {
                        docHead.gpsLatitude = it.latitude.toString()
                        docHead.gpsLongitude = it.longitude.toString()
                    }

                    // Empty contact fields leave any stored contact name or email in place.
                    if (contactName != "")
                        docHead.contactName = contactName

                    if (contactEmail != "")
                        docHead.contactEmail = contactEmail

                    docHead.workerCloseId = workerId
                    docHead.closedDateTime = sdf.format(timestamp)
                    docHead.deliveryNote = noteText

                    documentHeadProofOfDeliveryDao.update(docHead)
                }
            }
        } catch (e: Exception) {
            // On failure the user stays on this screen with the shared bitmap kept, so save can be
            // retried.
            LogManager.log(requireContext(), "saveProofOfDeliverySignature", "Saving signature failed", null, e.message, null, null, null, selectedRouteId)
            Toast.makeText(activity, e.message, Toast.LENGTH_LONG).show()
            return
        }

        // Logged only after the transaction commits, one entry per signed document.
        for (docHead in documentHeadsToSign) {
            LogManager.log(requireContext(), "saveProofOfDeliverySignature", "Signature saved to Room database", docHead.signatureStatus, null, docHead.workerCloseId.toString(), null, docHead.documentHeadId, docHead.routePlanId)
        }

        // Document ids are joined into one string, e.g. "12, 15", and logged together with the
        // full Base64 signature.
        val docIds = documentHeadsToSign.joinToString(", ") { it.documentHeadId.toString() }
        val signatureBase64 = Base64.encodeToString(signatureData, Base64.DEFAULT)
        LogManager.log(requireContext(), "saveProofOfDeliverySignature", "Signature - $docIds: $signatureBase64", null, null, workerId.toString(), null, null, selectedRouteId)

        finishAfterSave(bulkMode)
    }

    /**
     * Drops the stored signature and starts periodic sync before navigating. In multi-document
     * mode, rows are re-read. If any are still open, it pops back to CustomerDeliveryFragment and
     * keeps that fragment. If nothing is open or the pop fails, it navigates to the
     * customers-on-route screen with fresh route information.
     */
    private fun finishAfterSave(multiDocument: Boolean) {
        sharedViewModel.signatureData = null
        SyncManager.startPeriodicSync(requireContext())

        if (multiDocument) {
            val remaining = PodGroupHelper.getGroupRows(queryDao, selectedRouteId, selectedCustomer)
            if (remaining.any { PodGroupHelper.isOpen(it) }) {
                // Passing false as the inclusive flag leaves CustomerDeliveryFragment on the
                // stack; popBackStack returns false when it is not on the back stack.
                val popped = findNavController().popBackStack(R.id.CustomerDeliveryFragment, false)
                if (popped) return
            }
        }

        val routeInformation = queryDao.getRouteInformation(selectedRouteId)
        val action = FragmentSignatureDirections.actionSignatureFragmentToCustomersOnRouteFragment(routeInformation)
        findNavController().navigate(action)
    }

    private fun checkPermissions(): Boolean {
        // Both coarse and fine location must be granted; either one missing returns false.
        if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true
        }

        return false
    }

    private fun requestPermission() {
        // Uses request code 100, which is distinct from the 101 used for the fine-only request in
        // onSignClick.
        ActivityCompat.requestPermissions(requireActivity(), arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
            PERMISSION_REQUEST_ACCESS_LOCATION)
    }

    private fun isLocationEnabled(): Boolean {
        val locationManager = context?.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        // Either the GPS provider or the network provider being on counts as location enabled.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    private fun stuffBitmapToJPEG(bitmap: Bitmap, view: View): ByteArray {
        // The Canvas draws straight into the passed bitmap, so view.draw overwrites its pixels
        // with the pad view as currently shown.
        val c = Canvas(bitmap)
        // Returned unchanged as an empty array if drawing or compression throws.
        var byteArray = ByteArray(0)
        try {
            val os = ByteArrayOutputStream()
            view.draw(c)
            // JPEG at quality 90; the bytes are what gets stored on every signed document and
            // logged as Base64.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os)
            byteArray = os.toByteArray()
        } catch (e: Exception) {
            Log.v("log_tag", e.toString())
        }
        return byteArray
    }

    companion object {
        /**
         * Request code for the coarse-and-fine request made by requestPermission.
         */
        private const val PERMISSION_REQUEST_ACCESS_LOCATION = 100
    }
}
