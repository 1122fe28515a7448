/*
 * Shows one certificate file from the server, either as an image in an ImageView or, for any other
 * type, inside a WebView pointed at an online document viewer. The file name and type arrive as
 * the "Data" and "type" intent extras, and exactly one of the two views is made visible.
 */
package ls.lsjobseeker.activity;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import ls.lsjobseeker.R;

public class CertificateFullActivity extends Activity implements View.OnClickListener {
    ImageView ivBack, ivPreview;
    Context context;
    WebView wvCertificate;
    /**
     * Starting empty means that, with no extras, type is "" and the non-image branch is taken.
     */
    String img = "", type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certificate_full);
        context = this;
        ivPreview = findViewById(R.id.ivPreview);
        wvCertificate = findViewById(R.id.wvCertificate);
        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);
        WebSettings webSettings = wvCertificate.getSettings();
        // Setting a WebViewClient keeps navigation inside this WebView instead of handing it to an
        // external browser; the viewer page runs with JavaScript turned on.
        WebViewClient webViewClient = new WebViewClient();
        wvCertificate.setWebViewClient(webViewClient);
        webSettings.setJavaScriptEnabled(true);
        if (getIntent().getExtras() != null) {
            img = getIntent().getStringExtra("Data");
            type = getIntent().getStringExtra("type");
        }
        // Only the exact lowercase value "image" selects the image path; anything else, such as
        // "pdf", goes to the web viewer.
        if(type.equals("image")){
            wvCertificate.setVisibility(View.GONE);
            ivPreview.setVisibility(View.VISIBLE);
            // With an empty name nothing is loaded and the preview stays blank. If the download
            // fails, Picasso shows the ic_jpg drawable, and fit() scales the image to the view's
            // size.
            if (img != null && !img.isEmpty()) {
                Picasso.with(context).load("https://jobs.example/app/webroot/files/certificates/" + img).
                        error(R.drawable.ic_jpg).fit().into(ivPreview);
            }
        }else{
            // Uri.encode percent-encodes the file URL so it travels intact as a single query value
            // of the viewer URL.
            wvCertificate.setVisibility(View.VISIBLE);
            ivPreview.setVisibility(View.GONE);
            // Non-image certificates are shown through the Google Docs viewer
            wvCertificate.loadUrl("https://drive.google.com/gview?embedded=true&url=" + Uri.encode("https://jobs.example/app/webroot/files/certificates/" + img));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
        }
    }
}
