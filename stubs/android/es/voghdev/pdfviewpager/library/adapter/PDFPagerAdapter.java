/*
 * Stand-in for es.voghdev.pdfviewpager's PDFPagerAdapter (not served by any registry). Rendering
 * PDF pages is a renderer's work and is not rebuilt: the adapter counts the file's pages and
 * shows one plain page view for each.
 */
package es.voghdev.pdfviewpager.library.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFPagerAdapter extends PagerAdapter {
    /**
     * The negative lookahead keeps /Pages from matching, so only page objects are counted. For
     * example, ServerTestSupport's two-page PDF yields 2, and an unreadable file leaves the count
     * at 0.
     */
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
    private final Context context;
    private final int pageCount;

    public PDFPagerAdapter(Context context, String pdfPath) {
        this.context = context;
        File file = new File(pdfPath);
        if (!file.isAbsolute()) file = new File(context.getCacheDir(), pdfPath);
        int pages = 0;
        try {
            Matcher matcher = PAGE.matcher(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1));
            while (matcher.find()) pages++;
        } catch (Exception e) {
            e.printStackTrace();
        }
        pageCount = pages;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TextView page = new TextView(context);
        page.setGravity(Gravity.CENTER);
        page.setText("Page " + (position + 1) + " / " + pageCount);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
