/*
 * Shows the end screen of a move: a spinner dialog stays up while an interstitial ad loads, the ad
 * is shown once it has loaded, and the list shows the names and paths held in Cache.selectedList.
 * onCreate sets up the dialog and the ad before the list, so the spinner covers the screen while
 * the rows are built. Pressing back sets the "move" preference to true and empties
 * Cache.selectedList, the shared selection this screen read.
 */
package sdcard.file.app2sd.app.move.com.movefilesdcard;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import java.util.ArrayList;
import java.util.List;

import sdcard.file.app2sd.app.move.com.movefilesdcard.adapter.AdapterDone;
import sdcard.file.app2sd.app.move.com.movefilesdcard.adapter.ObjectCheckBox;

public class ActivityDoneMove extends AppCompatActivity {
    RecyclerView recyclerView = null;
    ProgressDialog progressDialog = null;
    private PublisherInterstitialAd mPublisherInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_done_move);
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(false);
        progressDialog.setMessage("loading ads..");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        mPublisherInterstitialAd = new PublisherInterstitialAd(this);
        mPublisherInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID_DONE_MOVE");
        mPublisherInterstitialAd.loadAd(new PublisherAdRequest.Builder().build());
        // Every outcome except leaving the app dismisses the spinner, so it does not stay up when
        // the ad fails or is closed.
        mPublisherInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                progressDialog.dismiss();
                mPublisherInterstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                progressDialog.dismiss();
            }

            @Override
            public void onAdOpened() {
                progressDialog.dismiss();
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {
                progressDialog.dismiss();
            }
        });

        recyclerView = findViewById(R.id.lvItem);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        recyclerView.setNestedScrollingEnabled(false);
        // setSizeData uses recyclerView, so it must run after the findViewById above.
        setSizeData();
    }

    /**
     * The adapter gets two lists. temp holds one Item per selected entry, with its path and name
     * copied from Cache. dataNeedShow always holds an ObjectCheckBox at index 0 and an empty Item
     * at index 1. With three selected files, temp has three Items and dataNeedShow still has two
     * entries.
     */
    public void setSizeData() {

        List<Object> dataNeedShow = new ArrayList<>();
        ObjectCheckBox objectCheckBox = new ObjectCheckBox();
        dataNeedShow.add(0, objectCheckBox);

        ArrayList<Item> temp = new ArrayList<>();
        for (int i = 0; i < Cache.selectedList.size(); i++) {
            Item item = new Item();
            item.setFilePath(Cache.getItemAtPosition(i).path);
            item.setFileName(Cache.getItemAtPosition(i).name);
            temp.add(item);
        }
        AdapterDone fileAdapter = new AdapterDone(ActivityDoneMove.this, recyclerView);
        fileAdapter.setArrayList(temp);
        dataNeedShow.add(1, new Item());
        fileAdapter.setFiles(dataNeedShow);
        recyclerView.setAdapter(fileAdapter);
        // This layout manager replaces the one set in onCreate.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed(), so the flag and the cleared selection take effect as
        // the screen closes.
        PrefUtil.putBoolean(this, "move", true);
        Cache.selectedList.clear();
    }
}
