/*
 * Shows a driver's profile loaded from the server and lets the user view, replace or delete the
 * badge, licence and insurance documents and pick four expiry dates, then uploads only what
 * changed. onViewCreated starts getProfileData, and its success callback fills the screen through
 * setUserData. onClick then routes each tap to picking, previewing, removing, date picking or
 * saving. A pick goes through a permission check, then a camera, gallery or document activity,
 * then a crop step for images, and finishes in onActivityResult. The shared field imageFor names
 * the document slot these steps act on. The per-slot Set, PathChange and DateChange flags decide
 * what a tap shows and what editProfileProcess sends.
 */
package com.A2B.Travel.fragment

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.A2B.Travel.MainActivity
import com.A2B.Travel.R
import com.A2B.Travel.api.RetrofitWebServiceUtils
import com.A2B.Travel.api.WebServiceResponseHandler
import com.A2B.Travel.newModel.LoginBean
import com.A2B.Travel.util.ConnnectionUtil
import com.A2B.Travel.util.Const
import com.A2B.Travel.util.DateTimeUtils
import com.A2B.Travel.util.FragmentUtils
import com.A2B.Travel.util.KeyboardUtils
import com.A2B.Travel.util.MyAppPreferenceUtils
import com.A2B.Travel.util.PermissionUtils
import com.A2B.Travel.util.ProgressDialogUtils
import com.A2B.Travel.util.SnackBarutils
import com.A2B.Travel.utils.ImagePickUpUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.theartofdev.edmodo.cropper.CropImage

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call

/**
 * The fragment handles its own clicks. Every view registered in setClickListener sends its tap to
 * onClick, which tells the views apart by identity.
 */
class MyProfileFragment : Fragment(), View.OnClickListener {

    /**
     * Holds the multipart call that editProfileProcess starts.
     */
    var apiEditPtofile: Call<WebServiceResponseHandler.ResponseBody>? =null
    /**
     * Request codes for the permission and result-activity flows. The values are distinct, so
     * onRequestPermissionsResult and onActivityResult can tell the flows apart. The crop step
     * arrives under CropImage's own request code instead.
     */
    val REQUEST_CAMERA = 100
    val REQUEST_READ_EXTERNAL_STORAGE = 101
    val REQUEST_PERMISSION_SETTING = 102
    val REQUESTED_FROM_CAMERA = 103
    val REQUESTED_FROM_GALLARY = 104
    val PICKFILE_REQUEST_CODE = 105

    /**
     * Set when the user is sent to the system settings screen for a permission, and cleared in
     * onActivityResult when REQUEST_PERMISSION_SETTING comes back.
     */
    var isGoSettingMenu = false
    /**
     * Permission that was sent to settings. onActivityResult checks this one again and resumes
     * camera or storage work according to its value.
     */
    var permisionName = ""
    /**
     * Reason text shown again if the permission is still blocked after the settings round trip.
     */
    var requiredPremision = ""
    /**
     * Slot that the current pick, crop and flag update apply to: Const.PICKUP_badge,
     * PICKUP_licence or PICKUP_insurarce. setimageFlagTrue and setimageFlagFalse choose their
     * field from this value, so it must be assigned before they run.
     */
    var imageFor = ""
    /**
     * Expiry field the open date picker writes to. onClick sets it just before showing the picker,
     * and onDatePickerListener branches on it.
     */
    var dateFor = ""
    /**
     * One calendar shared by all four pickers. Each picker therefore opens on the date last chosen
     * in any of them, and getDiffDays measures from this calendar.
     */
    var myCalendar = Calendar.getInstance()
    /**
     * True while the slot shows an image, either from the server or freshly cropped. Tapping the
     * slot then previews that image instead of opening the pick dialog.
     */
    var isBadgeImageSet = false
    var isLicenceImageSet = false
    var isInsuranceImageSet = false
    /**
     * Glide options built in onViewCreated. requestOptionsForLicence crops to fill and rounds the
     * corners, and it is applied to all three document slots.
     */
    var requestOptions: RequestOptions? = null
    var requestOptionsForLicence: RequestOptions? = null
    /**
     * True when the slot holds a new local file that is not yet uploaded. editProfileProcess
     * attaches the file only when this flag is set. The slot's cancel button skips the server call
     * when it is set.
     */
    var isBadgeImagePathChange = false
    var isLicenceImagePathChange = false
    var isInsuranceImagePathChange = false
    /**
     * Set by onDatePickerListener. editProfileProcess sends a date field only when its flag is
     * true. tv_save calls the server only if at least one change flag is true.
     */
    var isLicenceExpiryDateChange = false
    var isInsuranceExpiryDateChange = false
    var isTaxExpireDateChange = false
    var isBadgeDateChange = false
    var isInsurancePdfFile = false
    /**
     * Host activity, stored in onViewCreated. Most handlers return early while it is null and use
     * it with !! afterwards.
     */
    var contex: Context? = null
    /**
     * Chosen expiry dates in Date.toString() text form. That is why editProfileProcess parses them
     * with the "E MMM dd hh:mm:ss Z yyyy" pattern before sending yyyy-MM-dd.
     */
    var licenceExpireDate = ""
    var insuranceExpireDate = ""
    var taxExpireDate = ""
    var badgeExpireDate = ""

    /**
     * Display format for picked dates. It matches the dd-MM-yyyy text that setUserData writes from
     * server dates.
     */
    val myFormat = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
    /**
     * The gallery and document picks share REQUEST_READ_EXTERNAL_STORAGE. This flag records which
     * one to resume when the permission result arrives, and which reason text to show.
     */
    var isPermissionForGallary = true
    /**
     * Cache-dir file that the camera writes into, and its FileProvider URI. onActivityResult
     * starts the crop from this file.
     */
    var tempImageFile: File? = null
    var tempImageURI: Uri? = null
    /**
     * Cropped or picked local file for each slot. editProfileProcess reads these for upload, and
     * onClick reads them for a local preview.
     */
    var bagdeImageFile: File? = null
    var licenceImageFile: File? = null
    var insuranceImageFile: File? = null

    /**
     * Inflates fragment_my_profile. Every later view lookup goes through requireView(), which
     * throws if the view is not created.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_profile, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Stored before any handler can run, because most handlers return early on a null contex
        // or use it with !!.
        contex =requireActivity()
        // Built before getProfileData, because setUserData applies requestOptionsForLicence with
        // !! once the profile arrives. getDimension returns pixels, and toInt truncates them for
        // the corner radius.
        requestOptions = RequestOptions()
            .transforms(CenterCrop(), RoundedCorners(requireContext().resources.getDimension(R.dimen.dp8).toInt()))
            .placeholder(R.drawable.ic_upload)
        // for License
        requestOptionsForLicence = RequestOptions()
                .transforms(CenterCrop(), RoundedCorners(requireContext().resources.getDimension(R.dimen.dp8).toInt()))
                .placeholder(R.drawable.placeholader_license)
        // Asynchronous: the screen fills only when the callback reaches setUserData.
        getProfileData()
        // for clear Image set on image view
        requireView().findViewById<ImageView>(R.id.img_cancel_driver_badge).isEnabled =false
        requireView().findViewById<ImageView>(R.id.img_cancel_driver_licence).isEnabled = false
        requireView().findViewById<ImageView>(R.id.img_cancel_driver_insurance).isEnabled = false
        // Listeners are attached after the fetch starts, so taps can arrive before the profile
        // data. In that case every Set flag is still false, and each slot opens the pick dialog.
        setClickListener()
    }
    // get profile Data for My Profile From API
    private fun getProfileData() {
        // Returns without loading when the fragment is not attached, since the progress dialog
        // needs requireContext().
        if (context == null) {
            return
        }
        // Non-cancelable dialog. Each of the four callbacks dismisses it first, so none of them
        // leaves it on screen.
        val progressDialog = ProgressDialogUtils.showProgressDialog(requireContext(), "", getString(R.string.text_loading), false)
        RetrofitWebServiceUtils.apiGetProfileData(object : WebServiceResponseHandler.DataHandler {
            override fun onSuccess(jsonElement: JsonElement, message: String) {
                Log.d("jsonElement", jsonElement.toString())
                // The TypeToken carries the LoginBean type so Gson can map the JSON element onto
                // it.
                val type = object : TypeToken<LoginBean>() {}.type
                val userData = Gson().fromJson<LoginBean>(jsonElement, type)
                // Dismissed before setUserData, so the dialog is closed before any view is filled.
                progressDialog.dismiss()
                setUserData(userData)
            }

            // An expired session logs the user out through MainActivity instead of showing an
            // error.
            override fun onSessionExpired() {
                progressDialog.dismiss()
                (requireActivity() as MainActivity).logout()
            }

            override fun onFailure(message: String) {
                progressDialog.dismiss()
                // Errors show as a snackbar anchored to the tax label view, the same anchor used
                // by the other messages on this screen.
                SnackBarutils.error(requireContext(), requireView().findViewById<TextView>(R.id.tv_lbl_tax_expire_date_insurance), message)
            }

            // No-connection case. It shows a warning rather than an error and leaves the layout's
            // default texts in place.
            override fun noInternetConnection() {
                progressDialog.dismiss()
                SnackBarutils.warning(requireContext(), requireView().findViewById<TextView>(R.id.tv_lbl_tax_expire_date_insurance), getString(R.string.text_no_internet))
            }


        })
    }

    // for show image Dialog
    private fun showImageDialog(context: Context, path: String, from: String) {
        // Builds a non-cancelable popup, so only the close icon dismisses it.
        val dialog = Dialog(context)
        dialog.setContentView(R.layout.dialog_image_view_profile)
        dialog.setCancelable(false)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val display = requireActivity().windowManager.defaultDisplay
        val layoutParams = dialog.window!!.attributes
        // The window is 60 percent of the display height and the full width. For example, a 2000
        // by 1080 px display gives a 1200 by 1080 px window.
        layoutParams.height = (display.height * 0.6).toInt()
        layoutParams.width = (display.width * 1.0).toInt()
        dialog.window!!.attributes = layoutParams
        val imgImage = dialog.findViewById(R.id.img_image) as ImageView
        val imgCloseHere = dialog.findViewById(R.id.img_close) as ImageView
        val tvTitile = dialog.findViewById(R.id.tv_title) as TextView
        imgCloseHere.setOnClickListener { dialog.dismiss() }
        // path may be a server URL read from preferences or a local absolute file path, and Glide
        // loads either one.
        Glide.with(context).load(path).into(imgImage)
        // from is the title text, for example "Badge", "Licence" or "Insurance".
        tvTitile.text = from
        dialog.show()
    }

    // For Open PDF preview
    private fun openPdfPreview(context: Context, filepath: String) {
        // A blank path does nothing. Otherwise the path is passed to Pdf_previewFragment in its
        // arguments under Const.KEY_PDF_URL, and that fragment is added over fragment_container.
        if (!filepath.isBlank()) {
            val pdfPreview = Pdf_previewFragment()
            val bundle = Bundle()
            bundle.putString(Const.KEY_PDF_URL, filepath)
            pdfPreview.arguments = bundle
            FragmentUtils.addFragment(requireActivity() as MainActivity, pdfPreview, R.id.fragment_container)
        }
    }
    // for Call API When Image select for Remove From Server
    private fun removeImageProcess(contex: Context, removeTag: String) {
        // Used only for documents that are already on the server, with removeTag telling the API
        // which one. The slot is cleared only after the server confirms, so a failure or missing
        // connection leaves the slot and its flags unchanged.
        val progressDialog = ProgressDialogUtils.showProgressDialog(contex, "", getString(R.string.text_loading), false)
        RetrofitWebServiceUtils.apiremoveImage(removeTag, object : WebServiceResponseHandler.DataHandler {
            override fun onSuccess(jsonElement: JsonElement, message: String) {
                Log.d("jsonElement", jsonElement.toString())
                progressDialog.dismiss()
                // The local reset runs only on a successful server removal.
                removeImage(contex, removeTag)
            }

            // Unlike getProfileData, an expired session here finishes through
            // MainActivity.finishActivity.
            override fun onSessionExpired() {
                progressDialog.dismiss()
                (requireActivity() as MainActivity).finishActivity()
            }

            override fun onFailure(message: String) {
                progressDialog.dismiss()
                SnackBarutils.error(contex, requireView().findViewById<TextView>(R.id.tv_lbl_tax_expire_date_insurance), message)
            }

            override fun noInternetConnection() {
                progressDialog.dismiss()
                SnackBarutils.warning(contex, requireView().findViewById<TextView>(R.id.tv_lbl_tax_expire_date_insurance), getString(R.string.text_no_internet))
            }


        })
    }
    // Remove Image and set Default Place Holder and remove Image
    private fun removeImage(contex: Context, removeTag: String) {
        // Badge and insurance fall back to the upload icon; the licence falls back to its own
        // placeholder.
        val r =R.drawable.ic_upload
        // Each branch does the following: hides and disables the slot's cancel button; clears the
        // Set flag so the next tap opens the pick dialog; blanks the saved preference URL so
        // previews stop using it; clears PathChange so editProfileProcess will not upload the
        // discarded file. An unknown tag changes nothing.
        when (removeTag) {
            Const.REMOVE_BADGE  -> {
                Glide.with(requireContext()).load(r).into(requireView().findViewById<ImageView>(R.id.img_drive_badge))
                requireView().findViewById<ImageView>(R.id.img_cancel_driver_badge).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.img_cancel_driver_badge).isEnabled =false
                isBadgeImageSet = false
                MyAppPreferenceUtils.setDrivingBadgeImage(contex,"")
                isBadgeImagePathChange =false
            }
            Const.REMOVE_LICENCE  -> {
                Glide.with(requireContext()).load(R.drawable.placeholader_license).into(requireView().findViewById<ImageView>(R.id.img_drive_licence))
                requireView().findViewById<ImageView>(R.id.img_cancel_driver_licence).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.img_cancel_driver_licence).isEnabled = false
                isLicenceImageSet = false
                MyAppPreferenceUtils.setLicenceImage(contex, "")
                isLicenceImagePathChange =false
            }
            Const.REMOVE_INSURANCE   -> {
                Glide.with(requireContext()).load(r).into(requireView().findViewById<ImageView>(R.id.img_driver_insurance))
                requireView().findViewById<ImageView>(R.id.img_cancel_driver_insurance).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.img_cancel_driver_insurance).isEnabled = false
                isInsuranceImageSet = false
                MyAppPreferenceUtils.setInsuranceImage(contex, "")
                isInsuranceImagePathChange =false
            }
        }
    }
    // after all profile data and change Image
    private fun editProfileProcess(contex: Context, btn: View) {
        // Gathers only changed fields. Each date and file part stays null unless its change flag
        // is set.
        val progressDialog = ProgressDialogUtils.showProgressDialog(contex, "", getString(R.string.text_loading), false)
        // date of Expire Date
        var updatefileLicence: MultipartBody.Part? = null
        var updatefileBadge: MultipartBody.Part? = null
        var updatefileinsurance: MultipartBody.Part? = null
        var licence_expiry_date: RequestBody? = null
        var insurance_expiry_date: RequestBody? = null
        var nTaxExipreDates: RequestBody? = null
        var vBadgeExpireDate: RequestBody? = null
        // set Licence Expire Date
        licence_expiry_date = if (isLicenceExpiryDateChange) {
            // Each date is converted from the Date.toString() text stored by onDatePickerListener
            // to yyyy-MM-dd before being sent as plain text. The same conversion is repeated for
            // insurance, tax and badge below.
            RequestBody.create(MediaType.parse("text/plain"), DateTimeUtils.convertDateFormat(licenceExpireDate, "E MMM dd hh:mm:ss Z yyyy", "yyyy-MM-dd"))
        } else {
            null
        }
        // set insurance Expire Date
        insurance_expiry_date = if (isInsuranceExpiryDateChange) {
            RequestBody.create(MediaType.parse("text/plain"), DateTimeUtils.convertDateFormat(insuranceExpireDate, "E MMM dd hh:mm:ss Z yyyy", "yyyy-MM-dd"))
        } else {
            null
        }
        // set Tax Expire  Date
        nTaxExipreDates = if (isTaxExpireDateChange) {
            RequestBody.create(MediaType.parse("text/plain"), DateTimeUtils.convertDateFormat(taxExpireDate, "E MMM dd hh:mm:ss Z yyyy", "yyyy-MM-dd"))
        } else {
            null
        }
        // set Badge Expire Date
        vBadgeExpireDate = if (isBadgeDateChange) {
            RequestBody.create(MediaType.parse("text/plain"), DateTimeUtils.convertDateFormat(badgeExpireDate, "E MMM dd hh:mm:ss Z yyyy", "yyyy-MM-dd"))
        } else {
            null
        }
        //  for Badge Image
        if (isBadgeImagePathChange && bagdeImageFile != null) {
            // A file is attached only when the slot was picked anew and its File is not null. The
            // multipart fields vBadgePath, vLicensePath and vInsurancePath carry the file's own
            // name.
            val requestFileBadge = RequestBody.create(MediaType.parse("image/*"), bagdeImageFile)
            updatefileBadge = MultipartBody.Part.createFormData("vBadgePath", bagdeImageFile!!.name, requestFileBadge)
        }
        // for Licence image
        if (isLicenceImagePathChange && licenceImageFile != null) {
            val requestFileLicence = RequestBody.create(MediaType.parse("image/*"), licenceImageFile)
            updatefileLicence = MultipartBody.Part.createFormData("vLicensePath", licenceImageFile!!.name, requestFileLicence)
        }
        // for insurance Image
        if (isInsuranceImagePathChange && insuranceImageFile != null && !isInsurancePdfFile) {
            val requestFileRegisterDoc = RequestBody.create(MediaType.parse("image/*"), insuranceImageFile)
            updatefileinsurance = MultipartBody.Part.createFormData("vInsurancePath", insuranceImageFile!!.name, requestFileRegisterDoc)
        } else if (isInsuranceImagePathChange && insuranceImageFile != null && isInsurancePdfFile) {
            val requestFileRegisterDoc = RequestBody.create(MediaType.parse("application/pdf"), insuranceImageFile)
            updatefileinsurance = MultipartBody.Part.createFormData("vInsurancePath", insuranceImageFile!!.name, requestFileRegisterDoc)
        }
        // All seven parts go in one request, in this fixed order; null entries stand for unchanged
        // fields.
        apiEditPtofile = RetrofitWebServiceUtils.apieditProfile(updatefileBadge, updatefileLicence,updatefileinsurance,licence_expiry_date, insurance_expiry_date, nTaxExipreDates, vBadgeExpireDate,
            object : WebServiceResponseHandler.DataHandler {
                // The reply is the updated user. It replaces the stored user, which keeps later
                // screens in step with the server.
                override fun onSuccess(jsonElement: JsonElement, message: String) {
                    val type = object : TypeToken<LoginBean>() {}.type
                    val userData = Gson().fromJson<LoginBean>(jsonElement, type)
                    progressDialog.dismiss()
                    // Save New Data in Preference
                    userData.vApiToken = "Bearer " + userData.vApiToken
                    // The token is saved with a "Bearer " prefix; for example, a returned token
                    // abc is stored as "Bearer abc".
                    MyAppPreferenceUtils.setUser(contex, userData)
                    // Success closes this screen. The change flags are not reset, because the
                    // fragment is popped.
                    requireActivity().supportFragmentManager.popBackStack()
                }

                override fun onSessionExpired() {
                    progressDialog.dismiss()
                    (requireActivity() as MainActivity).finishActivity()
                }

                override fun onFailure(message: String) {
                    progressDialog.dismiss()
                    SnackBarutils.error(contex, requireView().findViewById<TextView>(R.id.tv_lbl_tax_expire_date_insurance), message)
                }

                override fun noInternetConnection() {
                    progressDialog.dismiss()
                    SnackBarutils.warning(contex, requireView().findViewById<TextView>(R.id.tv_lbl_tax_expire_date_insurance), getString(R.string.text_no_internet))
                }


            })
    }

    // set User Data when get Profile Get API
    private fun setUserData(userData: LoginBean) {
        // Each field is written only when non-blank, so a blank server value leaves the layout's
        // default text.
        if (!userData.vName.isBlank()) {
            requireView().findViewById<TextView>(R.id.tv_profile_name).text = userData.vName
        }
        if (!userData.vMobileNo.isBlank()) {
            requireView().findViewById<TextView>(R.id.tv_profile_phone).text = userData.vMobileNo
        }
        if (!userData.vEmail.isBlank()) {
            requireView().findViewById<TextView>(R.id.tv_profile_email).text = userData.vEmail
        }
        if (!userData.nRentType.isBlank()) {
            // The rent display depends on the rent type. Percentage needs both total earning and
            // percentage to be non-blank, and shows e.g. "15%". Fixed amount is formatted through
            // placeholder_payment. Variable percentage shows a fixed label. Any other type shows
            // nothing.
            when(userData.nRentType){
                Const.RENT_TYPE_PERCENTAGE->     {if (!userData.dTotalEarning.isBlank()) {
                    if (!userData.dRentPercentage.isBlank()) {
                        requireView().findViewById<TextView>(R.id.tv_profile_percentage).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_profile_percentage).text = userData.dRentPercentage+"%"

                    }
                } }
                Const.RENT_TYPE_FIXAMOUNT->{ if (!userData.dRentFixAmount.isBlank()) {
                    requireView().findViewById<TextView>(R.id.tv_profile_rent).text = String.format(this.contex!!.getString(R.string.placeholder_payment), userData.dRentFixAmount)
                } }
                Const.RENT_TYPE_VARIABLE_PER->{
                    requireView().findViewById<TextView>(R.id.tv_profile_variable_per).text =  "Variable Percentage"
                }
            }

        }

        // Total earning and total received are formatted through the same placeholder_payment
        // string as the rent.
        if (!userData.dTotalEarning.isBlank()) {
            requireView().findViewById<TextView>(R.id.tv_total_earning).text = String.format(this.contex!!.getString(R.string.placeholder_payment), userData.dTotalEarning)
        }

        if (!userData.dTotalReceive.isBlank()) {
            requireView().findViewById<TextView>(R.id.tv_received).text = String.format(this.contex!!.getString(R.string.placeholder_payment), userData.dTotalReceive)
        }

        if (!userData.dTotal.isBlank()) {
            try {
                // The value is parsed so a negative balance can turn the text red. The text shown
                // is the Double's string, so "100" displays as "100.0" inside placeholder_payment.
                // Text that does not parse is dropped by the catch, and the view keeps its
                // default.
                val balance = userData.dTotal.toDouble()
                if (balance < 0) {
                    requireView().findViewById<TextView>(R.id.tv_current_balance).setTextColor(contex!!.resources.getColor(R.color.Red))
                }
                requireView().findViewById<TextView>(R.id.tv_current_balance).text = String.format(this.contex!!.getString(R.string.placeholder_payment), balance.toString())
            } catch (ex: Exception) {
            }

        }

        if (!userData.vAddress.isBlank()) {
                // Html.fromHtml strips markup and decodes entities, so "&amp;" is shown as "&".
                requireView().findViewById<TextView>(R.id.tv_profile_address).text = Html.fromHtml(userData.vAddress).toString()
        }
        if (!userData.vVehicleRegNo.isBlank()) {
            requireView().findViewById<TextView>(R.id.tv_registration_no).text = userData.vVehicleRegNo
        }
        // The profile picture is cropped to a circle, unlike the document slots.
        if (!userData.vImagePath.isBlank()) {
            Glide.with(requireContext()).load(userData.vImagePath).apply(RequestOptions().transform(CircleCrop())).into(requireView().findViewById<ImageView>(R.id.img_profile_pic))

        }
        // imageFor is set before setimageFlagTrue because that method chooses its flag from it.
        // After setUserData, imageFor stays at the last slot filled here.
        if (!userData.vBadgePath.isBlank()) {
            imageFor = Const.PICKUP_badge
            Glide.with(requireContext()).load(userData.vBadgePath).apply(requestOptionsForLicence!!).into(requireView().findViewById<ImageView>(R.id.img_drive_badge))
            // for visibility  of Clear Image remove Button for Badge Image
            requireView().findViewById<ImageView>(R.id.img_cancel_driver_badge).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.img_cancel_driver_badge).isEnabled = true
            setimageFlagTrue()

        }
        // Insurance is shown only when both the server path and the saved preference path are
        // non-blank. A preference path containing ".pdf" shows the PDF placeholder instead of
        // loading the file.
        if (!userData.vInsurancePath.isBlank()) {
            if (!MyAppPreferenceUtils.getInsuranceImage(contex!!).isBlank()){
                val path = MyAppPreferenceUtils.getInsuranceImage(contex!!)
                imageFor =Const.PICKUP_insurarce
                if (path.contains(".pdf")) {
                    Glide.with(requireContext()).load(R.drawable.placeholder_pdf).into(requireView().findViewById<ImageView>(R.id.img_driver_insurance))
                }
                else
                {
                    Glide.with(requireContext()).load(userData.vInsurancePath).apply(requestOptionsForLicence!!).into(requireView().findViewById<ImageView>(R.id.img_driver_insurance))
                }
                // for visibility  of Remove Clear Image remove Button for Insurance Image
                requireView().findViewById<ImageView>(R.id.img_cancel_driver_insurance).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.img_cancel_driver_insurance).isEnabled = true
                setimageFlagTrue()
            }

        }
        // Same steps as the badge: the image loads, the cancel button is enabled, and the licence
        // Set flag becomes true through imageFor.
        if (!userData.vLicensePath.isBlank()) {
            imageFor = Const.PICKUP_licence
            Glide.with(requireContext()).load(userData.vLicensePath).apply(requestOptionsForLicence!!).into(requireView().findViewById<ImageView>(R.id.img_drive_licence))
            // for visibility  of Remove Clear Image remove Button for Licence Image
            requireView().findViewById<ImageView>(R.id.img_cancel_driver_licence).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.img_cancel_driver_licence).isEnabled = true
            setimageFlagTrue()

        }

        // "0000-00-00" or a blank value means no date, and the field shows the hint instead.
        // Otherwise the date is shown as dd-MM-yyyy, and the day count from crtDate chooses a
        // warning.
        if (userData.dLicenseExpireDate != "0000-00-00" && !userData.dLicenseExpireDate.isBlank()) {
            requireView().findViewById<TextView>(R.id.tv_driver_expire_date_licence).text = DateTimeUtils.convertDateFormat(userData.dLicenseExpireDate, "yyyy-MM-dd", "dd-MM-yyyy")
            // A negative count shows the expired message; 0 to 90 shows the expires-in message
            // with the count; above 90 shows nothing. For example, -3 gives expired, 45 gives "45"
            // days, and 120 leaves tv_due_licence as the layout set it.
            val noOfDays: String = DateTimeUtils.getDateDiffInDays(crtDate, DateTimeUtils.getDateFromStringForProfile(userData.dLicenseExpireDate))
            if (noOfDays.toInt() < 0) {
                requireView().findViewById<TextView>(R.id.tv_due_licence).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_due_licence).text = String.format(this.contex!!.getString(R.string.placeholderExpired), this.contex!!.getString(R.string.text_driving_licence))

            } else if (noOfDays.toInt() <= 90) {
                requireView().findViewById<TextView>(R.id.tv_due_licence).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_due_licence).text = String.format(this.contex!!.getString(R.string.placeholderExpireDays), this.contex!!.getString(R.string.text_driving_licence), noOfDays)

            }
        } else {
            requireView().findViewById<TextView>(R.id.tv_driver_expire_date_licence).hint = "00-00-0000"

        }

        // Badge expiry uses the same rule as the licence: below 0 expired, up to 90 a countdown,
        // otherwise nothing.
        if (userData.dBadgeExpireDate != "0000-00-00" && !userData.dBadgeExpireDate.isBlank()) {
            requireView().findViewById<TextView>(R.id.tv_driver_expire_date_badge).text = DateTimeUtils.convertDateFormat(userData.dBadgeExpireDate, "yyyy-MM-dd", "dd-MM-yyyy")
            val noOfDays: String = DateTimeUtils.getDateDiffInDays(crtDate, DateTimeUtils.getDateFromStringForProfile(userData.dBadgeExpireDate))
            if (noOfDays.toInt() < 0) {
                requireView().findViewById<TextView>(R.id.tv_due_bagde).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_due_bagde).text = String.format(this.contex!!.getString(R.string.placeholderExpired),  this.contex!!.getString(R.string.text_driver_badge))
            } else if (noOfDays.toInt() <= 90) {
                requireView().findViewById<TextView>(R.id.tv_due_bagde).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_due_bagde).text =String.format(this.contex!!.getString(R.string.placeholderExpireDays),this.contex!!.getString(R.string.text_driver_badge), noOfDays)
            }
        } else {
            requireView().findViewById<TextView>(R.id.tv_driver_expire_date_badge).hint = "00-00-0000"
        }

        // Insurance expiry follows the same rule, writing to tv_due_insurance.
        if (userData.dInsuranceExpireDate != "0000-00-00" && !userData.dInsuranceExpireDate.isBlank()) {
            requireView().findViewById<TextView>(R.id.tv_driver_expire_date_insurance).text = DateTimeUtils.convertDateFormat(userData.dInsuranceExpireDate, "yyyy-MM-dd", "dd-MM-yyyy")
            val noOfDays: String = DateTimeUtils.getDateDiffInDays(crtDate, DateTimeUtils.getDateFromStringForProfile(userData.dInsuranceExpireDate))
            if (noOfDays.toInt() < 0) {
                requireView().findViewById<TextView>(R.id.tv_due_insurance).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_due_insurance).text = String.format(this.contex!!.getString(R.string.placeholderExpired), this.contex!!.getString(R.string.text_insurance))
            } else if (noOfDays.toInt() <= 90) {
                requireView().findViewById<TextView>(R.id.tv_due_insurance).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_due_insurance).text = String.format(this.contex!!.getString(R.string.placeholderExpireDays), this.contex!!.getString(R.string.text_insurance),noOfDays)
            }
        } else {
            requireView().findViewById<TextView>(R.id.tv_driver_expire_date_insurance).hint = "00-00-0000"
        }
        // Vehicle tax expiry follows the same rule, writing to tv_due_vehicle_tax.
        if (userData.dTaxExpireDate != "0000-00-00" && !userData.dTaxExpireDate.isBlank()) {
            requireView().findViewById<TextView>(R.id.tv_tax_expire_date).text = DateTimeUtils.convertDateFormat(userData.dTaxExpireDate, "yyyy-MM-dd", "dd-MM-yyyy")
            val noOfDays: String = DateTimeUtils.getDateDiffInDays(crtDate, DateTimeUtils.getDateFromStringForProfile(userData.dTaxExpireDate))
            if (noOfDays.toInt() < 0) {
                requireView().findViewById<TextView>(R.id.tv_due_vehicle_tax).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_due_vehicle_tax).text = String.format(this.contex!!.getString(R.string.placeholderExpired),this.contex!!.getString(R.string.text_vehicle_tax))
            } else if (noOfDays.toInt() <= 90) {
                requireView().findViewById<TextView>(R.id.tv_due_vehicle_tax).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_due_vehicle_tax).text = String.format(this.contex!!.getString(R.string.placeholderExpireDays),this.contex!!.getString(R.string.text_vehicle_tax), noOfDays)
            }
        } else {
            requireView().findViewById<TextView>(R.id.tv_tax_expire_date).hint = "00-00-0000"
        }
    }

    // set Click Listener
    private fun setClickListener() {
        // Every view that onClick handles must be registered here, because an unregistered view
        // never reaches onClick.
        requireView().findViewById<ImageView>(R.id.img_drive_badge).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.img_drive_licence).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.img_driver_insurance).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.img_cancel_driver_badge).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.img_cancel_driver_licence).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.img_cancel_driver_insurance).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_save).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_driver_expire_date_licence).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_driver_expire_date_badge).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_driver_expire_date_insurance).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_tax_expire_date).setOnClickListener(this)

    }

    /**
     * Today's date, computed once when the fragment instance is created. The Date().toString()
     * text is reformatted to yyyy-MM-dd and parsed back. A fragment kept across midnight keeps the
     * earlier day.
     */
    val crtDateString = DateTimeUtils.convertDateFormat(Date().toString(), "E MMM dd hh:mm:ss Z yyyy", "yyyy-MM-dd")
    val crtDate = DateTimeUtils.getDateFromStringForProfile(crtDateString)
    // handles the date picked in the expiry date picker dialog
    private var onDatePickerListener: DatePickerDialog.OnDateSetListener = DatePickerDialog.OnDateSetListener { view, year: Int, monthOfYear: Int, dayOfMonth: Int ->
        val cal = Calendar.getInstance()
        // The five-argument set clears hour of day and minute on cal, so the hour and minute
        // copied below are 0. The second keeps its current value.
        cal.set(0, 0, 0, 0, 0)
        // The month is zero-based as the picker delivers it, so it is copied without adjustment.
        myCalendar.set(Calendar.YEAR, year)
        myCalendar.set(Calendar.MONTH, monthOfYear)
        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        myCalendar.set(Calendar.HOUR, cal.get(Calendar.HOUR))
        myCalendar.set(Calendar.MINUTE, cal.get(Calendar.MINUTE))
        myCalendar.set(Calendar.SECOND, cal.get(Calendar.SECOND))
        // Each branch refreshes its warning, shows the date as dd-MM-yyyy, stores Date.toString()
        // text for upload and marks the date as changed.
        if (contex != null) {
            when (dateFor) {
                Const.SELECT_LICENCE_DATE -> {
                    // Only the countdown case applies here, since the picker's minDate blocks past
                    // days. For example, 30 days ahead shows the warning with 30, and 200 days
                    // hides it.
                    val diffNoOfDays: String = this.getDiffDays()
                    if (diffNoOfDays.toInt() > 90) {
                        requireView().findViewById<TextView>(R.id.tv_due_licence).visibility = View.GONE
                    } else if (diffNoOfDays.toInt() <= 90) {
                        requireView().findViewById<TextView>(R.id.tv_due_licence).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_due_licence).text = String.format(this.contex!!.getString(R.string.placeholderExpireDays), this.contex!!.getString(R.string.text_driving_licence),diffNoOfDays)

                    }
                    requireView().findViewById<TextView>(R.id.tv_driver_expire_date_licence).text = myFormat.format(myCalendar.time)
                    // Stored as Date.toString() text, which editProfileProcess parses back with
                    // the matching pattern.
                    licenceExpireDate = myCalendar.time.toString()
                    isLicenceExpiryDateChange = true
                }
                // Insurance date: same refresh, written to the insurance views and
                // insuranceExpireDate.
                Const.SELCECT_INSURANCE_DATE -> {
                    val diffNoOfDays: String = this.getDiffDays()
                    if (diffNoOfDays.toInt() > 90) {
                        requireView().findViewById<TextView>(R.id.tv_due_insurance).visibility = View.GONE
                    } else if (diffNoOfDays.toInt() <= 90) {
                        requireView().findViewById<TextView>(R.id.tv_due_insurance).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_due_insurance).text =String.format(this.contex!!.getString(R.string.placeholderExpireDays),  this.contex!!.getString(R.string.text_insurance),diffNoOfDays)

                    }
                    requireView().findViewById<TextView>(R.id.tv_driver_expire_date_insurance).text = myFormat.format(myCalendar.time)
                    insuranceExpireDate = myCalendar.time.toString()
                    isInsuranceExpiryDateChange = true
                }
                // Tax date: same refresh, written to the vehicle tax views and taxExpireDate.
                Const.SELECT_TAX_DATE -> {
                    val diffNoOfDays: String = this.getDiffDays()
                    if (diffNoOfDays.toInt() > 90) {
                        requireView().findViewById<TextView>(R.id.tv_due_vehicle_tax).visibility = View.GONE
                    } else if (diffNoOfDays.toInt() <= 90) {
                        requireView().findViewById<TextView>(R.id.tv_due_vehicle_tax).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_due_vehicle_tax).text = String.format(this.contex!!.getString(R.string.placeholderExpireDays),this.contex!!.getString(R.string.text_vehicle_tax), diffNoOfDays)

                    }
                    requireView().findViewById<TextView>(R.id.tv_tax_expire_date).text = myFormat.format(myCalendar.time)
                    taxExpireDate = myCalendar.time.toString()
                    isTaxExpireDateChange = true
                }
                // Badge date: same refresh, written to the badge views and badgeExpireDate.
                Const.SELECT_BADGE_DATE -> {
                    val diffNoOfDays: String = this.getDiffDays()
                    if (diffNoOfDays.toInt() > 90) {
                        requireView().findViewById<TextView>(R.id.tv_due_bagde).visibility = View.GONE
                    } else if (diffNoOfDays.toInt() <= 90) {
                        requireView().findViewById<TextView>(R.id.tv_due_bagde).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_due_bagde).text = String.format(this.contex!!.getString(R.string.placeholderExpireDays),this.contex!!.getString(R.string.text_driver_badge), diffNoOfDays)

                    }
                    requireView().findViewById<TextView>(R.id.tv_driver_expire_date_badge).text = myFormat.format(myCalendar.time)
                    badgeExpireDate = myCalendar.time.toString()
                    isBadgeDateChange = true
                }
            }
        }
    }

    /**
     * Days between crtDate and the picked date in myCalendar, returned as a String that callers
     * convert with toInt.
     */
    fun getDiffDays(): String {
        return DateTimeUtils.getDateDiffInDays(crtDate, myCalendar.time)
    }

    /**
     * Compares v by identity against fresh lookups of each registered view. The first match runs,
     * and an unmatched view does nothing.
     */
    override fun onClick(v: View?) {
        when {
        // Remove Bagdes image From Server
            v === requireView().findViewById<ImageView>(R.id.img_cancel_driver_badge) -> {
                if (this.contex == null) {
                    return
                }
                // A slot not changed locally holds the server copy, so removal goes through the
                // server. A locally picked file is discarded on the device only.
                if (!isBadgeImagePathChange) {
                    removeImageProcess(contex!!, Const.REMOVE_BADGE)
                } else {
                    removeImage(contex!!, Const.REMOVE_BADGE)
                }
            }
            // Remove Licence image from Server
            v === requireView().findViewById<ImageView>(R.id.img_cancel_driver_licence) -> {
                if (this.contex == null) {
                    return
                }
                // Licence removal follows the same rule as the badge.
                if (!isLicenceImagePathChange) {
                    removeImageProcess(contex!!, Const.REMOVE_LICENCE)

                } else {
                    removeImage(contex!!, Const.REMOVE_LICENCE)
                }
            }
            // Remove Insurance Image from Server
            v === requireView().findViewById<ImageView>(R.id.img_cancel_driver_insurance) -> {
                if (this.contex == null) {
                    return
                }
                // Insurance removal follows the same rule as the badge.
                if (!isInsuranceImagePathChange) {
                    removeImageProcess(contex!!, Const.REMOVE_INSURANCE)

                } else {
                    removeImage(contex!!, Const.REMOVE_INSURANCE)
                }
            }

            v === requireView().findViewById<ImageView>(R.id.img_drive_badge)              -> {
                if (this.contex == null) {
                    return
                }
                // An empty slot opens the pick dialog for this document. A filled slot previews
                // the saved URL when online, or the local cropped file when no URL is saved.
                if (!isBadgeImageSet) {
                    imageFor = Const.PICKUP_badge
                    openImageSelectDiloag(contex!!)
                } else {
                    // The connection check applies only to the server copy; local files preview
                    // offline.
                    if (!MyAppPreferenceUtils.getDrivingBadgeImage(contex!!).isBlank()) {
                        if (ConnnectionUtil.isDataConnectionAvailable(contex!!)) {
                            showImageDialog(contex!!, MyAppPreferenceUtils.getDrivingBadgeImage(
                                contex!!
                            ), "Badge")
                        } else {
                            SnackBarutils.warning(contex!!, requireView().findViewById<TextView>(R.id.tv_lbl_tax_expire_date_insurance), getString(R.string.text_no_internet))
                        }
                    } else {
                        // Relies on bagdeImageFile having been set by an earlier crop result.
                        showImageDialog(contex!!, bagdeImageFile!!.absolutePath, "Badge")
                    }
                }
            }
            v === requireView().findViewById<ImageView>(R.id.img_drive_licence)            -> {
                if (this.contex == null) {
                    return
                }
                // The licence tap follows the same pick-or-preview rule as the badge.
                if (!isLicenceImageSet) {
                    imageFor = Const.PICKUP_licence
                    openImageSelectDiloag(contex!!)
                } else {
                    if (!MyAppPreferenceUtils.getLicenceImage(contex!!).isBlank()) {
                        if (ConnnectionUtil.isDataConnectionAvailable(contex!!)) {
                            showImageDialog(contex!!, MyAppPreferenceUtils.getLicenceImage(
                                contex!!
                            ), "Licence")
                        } else {
                            SnackBarutils.warning(contex!!, requireView().findViewById<TextView>(R.id.tv_lbl_tax_expire_date_insurance), getString(R.string.text_no_internet))
                        }
                    } else {
                        showImageDialog(contex!!,licenceImageFile!!.absolutePath, "Licence")
                    }
                }
            }
            v === requireView().findViewById<ImageView>(R.id.img_driver_insurance)         -> {
                if (this.contex == null) {
                    return
                }
                // Insurance adds a PDF preview next to the image popup for both the server copy
                // and the local file.
                if (!isInsuranceImageSet) {
                    imageFor = Const.PICKUP_insurarce
                    openImageSelectDiloag(contex!!)
                } else {
                    // The extension is the text from the last dot. For example, ".../policy.pdf"
                    // gives ".pdf", which opens the PDF preview. Anything else opens the image
                    // popup, including ".PDF", since the comparison is case-sensitive.
                    var extension = ""
                    if (!MyAppPreferenceUtils.getInsuranceImage(contex!!).isBlank()) {
                        val path =  MyAppPreferenceUtils.getInsuranceImage(contex!!)
                        if (path.contains(".")) {
                            val name = path.lastIndexOf(".")
                            extension = path.substring(name) //length
                        }
                        if (ConnnectionUtil.isDataConnectionAvailable(contex!!)) {
                            if (extension == ".pdf") {
                                openPdfPreview(contex!!, MyAppPreferenceUtils.getInsuranceImage(
                                    contex!!
                                ))
                            } else {
                                showImageDialog(contex!!, MyAppPreferenceUtils.getInsuranceImage(
                                    contex!!
                                ), "Insurance")
                            }
                        } else {
                            SnackBarutils.warning(contex!!, requireView().findViewById<TextView>(R.id.tv_lbl_tax_expire_date_insurance), getString(R.string.text_no_internet))
                        }
                    } else {
                        // For a local file, the choice here also comes from the file's extension,
                        // not from isInsurancePdfFile.
                        if (!insuranceImageFile!!.absolutePath.isBlank()) {
                            if (insuranceImageFile!!.absolutePath.contains(".")){
                                val filepath = insuranceImageFile!!.absolutePath
                                val name = filepath.lastIndexOf(".")
                                extension = filepath.substring(name) //length
                            }
                            if (extension == ".pdf") {
                                openPdfPreview(contex!!,insuranceImageFile!!.absolutePath)
                            } else {
                                showImageDialog(contex!!, insuranceImageFile!!.absolutePath, "Insurance")
                            }
                        }
                    }
                }
            }
            v === requireView().findViewById<TextView>(R.id.tv_save)                    -> {
                if (this.contex == null) {
                    return
                }
              if (!isBadgeImagePathChange && !isLicenceImagePathChange && !isLicenceExpiryDateChange &&
                    !isInsuranceImagePathChange && !isInsuranceExpiryDateChange && !isTaxExpireDateChange && !isBadgeDateChange){
                    // Nothing changed, so the screen just closes without a request.
                    requireActivity().supportFragmentManager.popBackStack()
                }
                else {
                    // Something changed, so editProfileProcess uploads it and closes the screen on
                    // success.
                    editProfileProcess(this.contex!!,requireView().findViewById<TextView>(R.id.tv_save))
                }

            }
            v === requireView().findViewById<TextView>(R.id.tv_driver_expire_date_licence) -> {
                if (this.contex == null) {
                    return
                }
               KeyboardUtils.hideKeyboard(this.contex!!,requireView().findViewById<TextView>(R.id.tv_driver_expire_date_licence))
                // dateFor is set before the picker is shown so the listener knows where the date
                // goes. The picker opens on myCalendar's current date.
                dateFor = Const.SELECT_LICENCE_DATE
                android.app.DatePickerDialog(this.contex!!, onDatePickerListener, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).apply {
                    // minDate is one second before now, so today stays selectable but earlier days
                    // are not. That is why the listener has no expired case.
                    this.datePicker.minDate = System.currentTimeMillis() - 1000
                    this.show()
                }
            }

            v === requireView().findViewById<TextView>(R.id.tv_driver_expire_date_badge) -> {
                if (this.contex == null) {
                    return
                }
                KeyboardUtils.hideKeyboard(this.contex!!,requireView().findViewById<TextView>(R.id.tv_driver_expire_date_badge))
                // Badge date picker, same setup with Const.SELECT_BADGE_DATE.
                dateFor = Const.SELECT_BADGE_DATE
                android.app.DatePickerDialog(this.contex!!, onDatePickerListener, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).apply {
                    this.datePicker.minDate = System.currentTimeMillis() - 1000
                    this.show()
                }
            }

            v === requireView().findViewById<TextView>(R.id.tv_driver_expire_date_insurance)  -> {
                if (this.contex == null) {
                    return
                }
               KeyboardUtils.hideKeyboard(this.contex!!,requireView().findViewById<TextView>(R.id.tv_driver_expire_date_licence))
                // Insurance date picker, same setup with Const.SELCECT_INSURANCE_DATE.
                dateFor = Const.SELCECT_INSURANCE_DATE
                android.app.DatePickerDialog(this.contex!!, onDatePickerListener, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).apply {
                    this.datePicker.minDate = System.currentTimeMillis() - 1000
                    this.show()
                }
            }
            v === requireView().findViewById<TextView>(R.id.tv_tax_expire_date)            -> {
                if (this.contex == null) {
                    return
                }
                KeyboardUtils.hideKeyboard(this.contex!!,requireView().findViewById<TextView>(R.id.tv_driver_expire_date_licence))
                // Tax date picker, same setup with Const.SELECT_TAX_DATE.
                dateFor = Const.SELECT_TAX_DATE
                android.app.DatePickerDialog(this.contex!!, onDatePickerListener, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).apply {
                    this.datePicker.minDate = System.currentTimeMillis() - 1000
                    this.show()
                }
            }

        }
    }

    // open Image Select Dilog
    private fun openImageSelectDiloag(contex: Context) {
        // Insurance adds a document option for PDFs. The other slots offer camera, gallery and
        // cancel only.
        var items = arrayOf<CharSequence>()

        if (imageFor !=Const.PICKUP_insurarce){
            items = arrayOf<CharSequence>(contex.getString(R.string.item_camera), contex.getString(R.string.item_gallary), contex.getString(R.string.item_cancel))
        }
        else{
            items = arrayOf<CharSequence>(contex.getString(R.string.item_camera), contex.getString(R.string.item_gallary), contex.getString(R.string.item_document), contex.getString(R.string.item_cancel))
        }

        val builder = AlertDialog.Builder(contex)
        builder.setTitle("Select")
        // The tapped row is matched by its label string, so each option's text must stay distinct.
        builder.setItems(items, DialogInterface.OnClickListener { di, i ->
            if (items[i] == contex.getString(R.string.item_camera)) {
                // Below Android M, permissions are granted at install, so the camera opens at
                // once. Otherwise a missing permission is requested, and the result arrives with
                // REQUEST_CAMERA.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    imageCapture(contex)
                } else if (ContextCompat.checkSelfPermission(contex, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(contex as Activity, arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA)
                } else if (ContextCompat.checkSelfPermission(contex, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    imageCapture(contex)
                }
            } else if (items[i] == contex.getString(R.string.item_gallary)) {
                // Set before the permission check so the shared storage result resumes the right
                // picker.
                isPermissionForGallary = true
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    galaryPick()
                } else if (ContextCompat.checkSelfPermission(contex, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(contex as Activity, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), REQUEST_READ_EXTERNAL_STORAGE)
                } else if (ContextCompat.checkSelfPermission(contex, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    galaryPick()
                }

            } else if (items[i] == contex.getString(R.string.item_document)) {
                // False marks the document flow, so the storage result and the settings return
                // call getFile.
                isPermissionForGallary = false
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    getFile()
                } else if (ContextCompat.checkSelfPermission(contex, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(contex as Activity, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), REQUEST_READ_EXTERNAL_STORAGE)
                } else if (ContextCompat.checkSelfPermission(contex, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    getFile()
                }
            }

            else if (items[i] == contex.getString(R.string.item_cancel)) {
                // Cancel clears the Set flag of the slot named by imageFor.
                setimageFlagFalse()
                di.dismiss()
            }
        })
        builder.show()
    }

    // Intent for get Document (PDF)
    fun getFile() {
        // Asks any app that serves local PDF documents; the result returns with
        // PICKFILE_REQUEST_CODE. When no such app exists, a snackbar reports it.
        try {
            val intent =
                Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "application/pdf"
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            startActivityForResult(intent, PICKFILE_REQUEST_CODE)
        } catch (ex: ActivityNotFoundException) {
            SnackBarutils.error(contex!!, requireView().findViewById<TextView>(R.id.tv_lbl_tax_expire_date_insurance), getString(R.string.msg_no_found_document))
        }
    }

    // reset imageSet flag when the selection is cancelled
    fun setimageFlagFalse() {
        // Does nothing when imageFor is blank or unknown.
        when (imageFor) {
            Const.PICKUP_badge -> {
                isBadgeImageSet = false
            }
            Const.PICKUP_licence -> {
                isLicenceImageSet = false
            }
            Const.PICKUP_insurarce -> {
                isInsuranceImageSet = false
            }
        }
    }

    // when imageSet flag True on succes
    fun setimageFlagTrue() {
        // Callers set imageFor before this call, as setUserData does for each slot.
        when (imageFor) {
            Const.PICKUP_badge -> {
                isBadgeImageSet = true
            }
            Const.PICKUP_licence -> {
                isLicenceImageSet = true
            }
            Const.PICKUP_insurarce -> {
                isInsuranceImageSet = true
            }
        }
    }

    // when permission Allow by user
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Any exception raised while handling the result is printed and dropped.
        try {
            if (requestCode == REQUEST_CAMERA) {   // check if permission granted
                // PermissionUtils sorts the result into granted, denied or never-ask-again.
                // Granted opens the camera. Denied explains and asks again with the same code.
                // Never-ask-again offers the settings screen and records what to resume.
                PermissionUtils.checkPermissionResult(requireActivity() as MainActivity, Manifest.permission.CAMERA, object : PermissionUtils.OnPermissionRequestedResult {
                    override fun permissionGranted() {
                        if (contex == null) {
                            return
                        }
                        imageCapture(contex!!)
                    }

                    override fun permissionDenied() {
                        PermissionUtils.showPermissionRequiredReasonDialog(requireActivity() as MainActivity, getString(R.string.permission_camera), arrayOf(Manifest.permission.CAMERA), getString(R.string.required_camera), REQUEST_CAMERA)
                    }

                    override fun permissionSetNeverAskAgain() {
                        PermissionUtils.showPermissionEnableFromSettingDialog(requireActivity() as MainActivity, getString(R.string.permission_camera), getString(R.string.required_camera), REQUEST_PERMISSION_SETTING)
                        // These three fields let onActivityResult resume the camera after the
                        // settings screen returns with REQUEST_PERMISSION_SETTING.
                        isGoSettingMenu = true
                        permisionName = Manifest.permission.CAMERA
                        requiredPremision = getString(R.string.required_camera)
                    }

                })
            } else if (requestCode == REQUEST_READ_EXTERNAL_STORAGE) {  // check if permission granted
                PermissionUtils.checkPermissionResult(requireActivity() as MainActivity, Manifest.permission.READ_EXTERNAL_STORAGE, object : PermissionUtils.OnPermissionRequestedResult {
                    override fun permissionGranted() {
                        // isPermissionForGallary decides whether storage access resumes the
                        // gallery or the document picker.
                        if (isPermissionForGallary) {
                            galaryPick()
                        } else {
                            getFile()
                        }
                    }

                    // The reason text differs between gallery and document, but both ask again
                    // with REQUEST_READ_EXTERNAL_STORAGE.
                    override fun permissionDenied() {
                        if (isPermissionForGallary) {
                            PermissionUtils.showPermissionRequiredReasonDialog(requireActivity() as MainActivity, getString(R.string.permission_read_storage), arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), getString(R.string.required_read_storage), REQUEST_READ_EXTERNAL_STORAGE)
                        } else {
                            PermissionUtils.showPermissionRequiredReasonDialog(requireActivity() as MainActivity, getString(R.string.permission_read_storage), arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), getString(R.string.permission_read_storage_for_document), REQUEST_READ_EXTERNAL_STORAGE)
                        }
                    }

                    // Records the storage permission and the matching reason so the return from
                    // settings can resume the right picker.
                    override fun permissionSetNeverAskAgain() {
                        if (isPermissionForGallary) {
                            PermissionUtils.showPermissionEnableFromSettingDialog(requireActivity() as MainActivity, getString(R.string.permission_read_storage), getString(R.string.required_read_storage), REQUEST_PERMISSION_SETTING)
                            isGoSettingMenu = true
                            permisionName = Manifest.permission.READ_EXTERNAL_STORAGE
                            requiredPremision = getString(R.string.required_read_storage)
                        } else {
                            PermissionUtils.showPermissionEnableFromSettingDialog(requireActivity() as MainActivity, getString(R.string.permission_read_storage), getString(R.string.permission_read_storage_for_document), REQUEST_PERMISSION_SETTING)
                            isGoSettingMenu = true
                            permisionName = Manifest.permission.READ_EXTERNAL_STORAGE
                            requiredPremision = getString(R.string.permission_read_storage_for_document)
                        }
                    }

                })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // onActivity Result when Image select from Camera, Document and Gallary
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Camera and gallery results both go through cropping. The crop result then lands in the
        // CROP_IMAGE_ACTIVITY_REQUEST_CODE branch, which uses imageFor to choose the slot.
        if (requestCode == REQUESTED_FROM_CAMERA && resultCode == Activity.RESULT_OK && contex != null) {
            // The camera wrote its picture to tempImageFile through EXTRA_OUTPUT. Cropping starts
            // from that file, not from the returned intent; a cancelled camera wrote nothing.
            CropImage.activity(Uri.fromFile(tempImageFile)).start(contex!!, this)
        } else if (requestCode == REQUESTED_FROM_GALLARY   && contex != null) {
            // A null intent means no picked URI, so no crop starts.
            if (data != null) {
                CropImage.activity(data.data).start(contex!!, this)
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Only a RESULT_OK crop updates a slot. A cancelled crop leaves the slot and its flags
            // unchanged.
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                val resultUri = result.uri
                try {
                    when (imageFor) {
                        Const.PICKUP_badge -> {
                            // Each branch shows the cropped file, enables the cancel button, marks
                            // the slot changed and set, and keeps the file for upload.
                            Glide.with(requireContext()).load(resultUri.path).apply(requestOptionsForLicence!!).into(requireView().findViewById<ImageView>(R.id.img_drive_badge))
                            requireView().findViewById<ImageView>(R.id.img_cancel_driver_badge).visibility = View.VISIBLE
                            requireView().findViewById<ImageView>(R.id.img_cancel_driver_badge).isEnabled = true

                            isBadgeImagePathChange = true
                            bagdeImageFile = File(resultUri.path.toString())
                            setimageFlagTrue()
                        }
                        Const.PICKUP_licence -> {
                            Glide.with(requireContext()).load(resultUri.path).apply(requestOptionsForLicence!!).into(requireView().findViewById<ImageView>(R.id.img_drive_licence))
                            requireView().findViewById<ImageView>(R.id.img_cancel_driver_licence).visibility = View.VISIBLE
                            requireView().findViewById<ImageView>(R.id.img_cancel_driver_licence).isEnabled =true
                            isLicenceImagePathChange = true
                            licenceImageFile = File(resultUri.path.toString())
                            setimageFlagTrue()
                        }
                        Const.PICKUP_insurarce -> {
                            Glide.with(requireContext()).load(resultUri.path).apply(requestOptionsForLicence!!).into(requireView().findViewById<ImageView>(R.id.img_driver_insurance))
                            requireView().findViewById<ImageView>(R.id.img_cancel_driver_insurance).visibility = View.VISIBLE
                            requireView().findViewById<ImageView>(R.id.img_cancel_driver_insurance).isEnabled = true

                            isInsuranceImagePathChange = true
                            // Cleared so that a PDF picked earlier does not make this image upload
                            // as application/pdf.
                            isInsurancePdfFile = false
                            insuranceImageFile = File(resultUri.path.toString())
                            setimageFlagTrue()
                        }

                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        } else if (requestCode == PICKFILE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // the selected document
            if (data != null) {
                // A URI whose text contains "pdf" is taken as a PDF. Otherwise, a URI from the
                // legacy docs storage provider checked here is accepted only if the resolver
                // reports application/pdf. Anything else shows a format warning and changes
                // nothing.
                val uri = data.data
                val path = uri!!.toString()
                if (path.contains("pdf")) {
                    requireView().findViewById<ImageView>(R.id.img_driver_insurance).setImageDrawable(resources.getDrawable(R.drawable.placeholder_pdf));
                    requireView().findViewById<ImageView>(R.id.img_cancel_driver_insurance).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.img_cancel_driver_insurance).isEnabled = true

                    isInsuranceImagePathChange = true
                    isInsurancePdfFile = true
                    // The content URI is turned into a file path, because editProfileProcess
                    // uploads a File.
                    val fpath = ImagePickUpUtil.getRealPathFromURI(contex!!, uri)
                    insuranceImageFile = File(fpath)
                    Log.d("uri", insuranceImageFile!!.absolutePath)
                    setimageFlagTrue()
                } else if (path.contains("com.google.android.apps.docs.storage.legacy")) {
                    val type = contex!!.contentResolver.getType(uri)
                    if (type == "application/pdf") {
                        requireView().findViewById<ImageView>(R.id.img_driver_insurance).setImageDrawable(resources.getDrawable(R.drawable.placeholder_pdf))
                        requireView().findViewById<ImageView>(R.id.img_cancel_driver_insurance).visibility = View.VISIBLE
                        requireView().findViewById<ImageView>(R.id.img_cancel_driver_insurance).isEnabled = true

                        isInsuranceImagePathChange = true
                        isInsurancePdfFile = true
                        val fpath = ImagePickUpUtil.getRealPathFromURI(contex!!, uri)
                        insuranceImageFile = File(fpath)
                        Log.d("uri", insuranceImageFile!!.absolutePath)
                        setimageFlagTrue()
                    } else {
                        // Rejected types leave the previous insurance file and flags as they were.
                        SnackBarutils.warning(contex!!, requireView().findViewById<ImageView>(R.id.img_cancel_driver_insurance), "Upload valid format File ")
                    }

                } else {
                    SnackBarutils.warning(contex!!, requireView().findViewById<ImageView>(R.id.img_cancel_driver_insurance), "Upload valid format File ")
                }
            }


        } else if (requestCode == REQUEST_PERMISSION_SETTING) {
            // On return from settings, the recorded permission is checked again. Granted resumes
            // the camera, gallery or document picker. Denied does nothing. Never-ask-again shows
            // the settings dialog again with the saved reason.
            isGoSettingMenu = false
            PermissionUtils.checkPermissionResult(requireActivity() as MainActivity, permisionName, object : PermissionUtils.OnPermissionRequestedResult {
                override fun permissionGranted() {
                    if (permisionName == Manifest.permission.CAMERA && contex != null) {
                        imageCapture(contex!!)
                    } else if (permisionName == Manifest.permission.READ_EXTERNAL_STORAGE) {
                        if (isPermissionForGallary) {
                            galaryPick()
                        } else {
                            getFile()
                        }
                    }
                }

                override fun permissionDenied() {

                }

                override fun permissionSetNeverAskAgain() {
                    PermissionUtils.showPermissionEnableFromSettingDialog(requireActivity() as MainActivity, getString(if (permisionName == Manifest.permission.CAMERA) R.string.permission_camera else R.string.permission_read_storage), requiredPremision, REQUEST_PERMISSION_SETTING)
                    isGoSettingMenu = true
                }

            })
        }

    }

    // for Open Camera Intent
    private fun imageCapture(contex: Context) {
        // Does nothing when no app can take pictures.
        val pictureIntent = Intent(
            MediaStore.ACTION_IMAGE_CAPTURE)
        if (pictureIntent.resolveActivity(contex.packageManager) != null) {
            // The name comes from the current time in milliseconds: IMG, then the millis, then
            // .png. Each capture therefore gets a new file in the app cache.
            val imageName = "IMG" + System.currentTimeMillis() + ".png"
            val directory: File = contex.cacheDir
            val abspath: String = directory.path + "/" + imageName
            if (tempImageFile != null) {
                tempImageFile = null
                tempImageURI = null
            }
            tempImageFile = File(abspath)
            // The FileProvider URI lets the camera app write into the private cache file. The
            // authority must match the provider declared for the app.
            tempImageURI = FileProvider.getUriForFile(contex, "com.A2B.Travel.fileprovider", tempImageFile!!)
            pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempImageURI)
            startActivityForResult(pictureIntent, REQUESTED_FROM_CAMERA)
        }
    }

    // for open gallary intent
    private fun galaryPick() {
        // Shows a chooser for any image source. The picked URI returns with REQUESTED_FROM_GALLARY
        // and goes on to cropping.
        try {
            val intent = Intent()
            intent.type = "image/*"
            intent.action = "android.intent.action.GET_CONTENT"
            startActivityForResult(Intent.createChooser(intent, "Select Picture:"), REQUESTED_FROM_GALLARY)
        } catch (ex: ActivityNotFoundException) {
            SnackBarutils.error(contex!!, requireView().findViewById<TextView>(R.id.tv_lbl_tax_expire_date_insurance), getString(R.string.msg_no_found_gallary))
        }
    }

}
