package com.A2B.Travel.fragment

import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.A2B.Travel.R
import com.A2B.Travel.util.Const
import es.voghdev.pdfviewpager.library.RemotePDFViewPager
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter
import es.voghdev.pdfviewpager.library.remote.DownloadFile
import java.io.File

/**
 * Shows the insurance PDF at the "pdfUrl" argument: the server's URL, or the path of a file the
 * driver has just picked. Either is fetched into the cache and shown once there, as
 * PdfViewActivity does.
 */
class Pdf_previewFragment : Fragment(), DownloadFile.Listener {

    var remotePDFViewPager: RemotePDFViewPager? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_pdf_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val pdfUrl = arguments!!.getString(Const.KEY_PDF_URL)!!
        val url = if (pdfUrl.contains("://")) pdfUrl else Uri.fromFile(File(pdfUrl)).toString()
        remotePDFViewPager = RemotePDFViewPager(requireContext(), url, this)
    }

    override fun onSuccess(url: String?, destinationPath: String?) {
        val container = view as? ViewGroup ?: return
        remotePDFViewPager!!.setAdapter(PDFPagerAdapter(requireContext(), destinationPath!!))
        container.removeAllViews()
        container.addView(remotePDFViewPager)
    }

    override fun onFailure(e: Exception?) {
    }

    override fun onProgressUpdate(progress: Int, total: Int) {
    }
}
