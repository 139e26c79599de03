/*
 * Downloads a remote PDF and shows it page by page once the file is saved. onCreate shows
 * activity_pdf_view, then creates a RemotePDFViewPager with this activity as its listener. When
 * the download finishes, onSuccess builds a PDFPagerAdapter on the local file path and makes the
 * pager the whole content view.
 */
package com.A2B.Travel

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import es.voghdev.pdfviewpager.library.RemotePDFViewPager
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter
import es.voghdev.pdfviewpager.library.remote.DownloadFile

class PdfViewActivity : AppCompatActivity(), DownloadFile.Listener {



    var remotePDFViewPager : RemotePDFViewPager ?= null
    override fun onSuccess(url: String?, destinationPath: String?) {

        // destinationPath is the local copy of the download, so the adapter reads pages from disk,
        // not from the network.
        val adapter = PDFPagerAdapter(this, destinationPath)
        remotePDFViewPager!!.setAdapter(adapter)
        setContentView(this.remotePDFViewPager)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_view)

        remotePDFViewPager =  RemotePDFViewPager(this, "http://www.cals.uidaho.edu/edComm/curricula/CustRel_curriculum/content/sample.pdf", this)

    }

    override fun onFailure(e: Exception?) {
    }

    override fun onProgressUpdate(progress: Int, total: Int) {
    }
}
