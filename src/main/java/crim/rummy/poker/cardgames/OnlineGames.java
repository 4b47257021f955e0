/*
 * Shows a two-column grid of online games as a fragment, backed by a JSON cache file in the app's
 * external files directory. When the activity is created, getRecent reads that file. If it holds
 * data, getRecent fills listCards and cards, shows them and calls getfilelength to refresh only
 * the file from the network. Otherwise getRetroData fetches the list, shows it and writes the
 * file. Both network paths call the same endpoint and write the same {"cards": [...]} shape that
 * getRecent parses. The wait, retry and grid views are shown or hidden between these steps, all
 * looked up through the inflated root kept in view.
 */
package crim.rummy.poker.cardgames;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OnlineGames extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    View view;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;

    LinearLayout waitPanel, retryPanel;
    private RecyclerView gridView;
    ProgressBar progressBar;

    /**
     * Set by getRecent to the raw number of cached entries, counted before entries with a repeated
     * link are dropped.
     */
    Integer storagelength = 0;
    String name = null;
    String thumb = null;
    String link = null;
    String type = null;
    String packageName = null;
    Boolean fetching = true;

    /**
     * Every entry adds a separate CardBox to both lists in the same order, so index i is the same
     * game in each. The adapter reads items from cards and passes listCards on to the game screen.
     */
    Vector<Object> cards = new Vector<>();
    ArrayList<CardBox> listCards = new ArrayList<>();
    RecycleViewAdapter adapter = null;

    public OnlineGames() {
        // Required empty public constructor
    }

    /**
     * Stores both strings in the argument bundle, so onCreate can read them back when the system
     * recreates the fragment.
     */
    public static OnlineGames newInstance(String param1, String param2) {
        OnlineGames fragment = new OnlineGames();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Keeps the inflated root in view, because onActivityCreated and the network callbacks find
     * the panels and the grid through it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_online_games, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //link to xml
        waitPanel = view.findViewById(R.id.mylin);
        TextView myIndicatorText = waitPanel.findViewById(R.id.textView2);
        myIndicatorText.setText("Please Wait!! Getting Games.");
        gridView = view.findViewById(R.id.gridView1);
        //set layout manager to gridview
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        // Every item takes one of the two columns, so tiles sit two to a row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        gridView.setLayoutManager(layoutManager);
        // The grid stays hidden until an adapter is attached. getRecent or the getRetroData
        // response makes it visible.
        gridView.setVisibility(View.INVISIBLE);
        //find data in storage
        getRecent();
    }

    /**
     * Forwards the uri only while a listener is set. onDetach clears it again.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    /**
     * Fetches the game list, shows it and rewrites the cache. It runs when no usable cache file
     * exists and again on each tap of the retry panel. An answer without a body counts as a failure.
     */
    private void getRetroData() {
        Call<AllData> call = MyRetroFit.getService().getall("getgamesv2/cards");
        call.enqueue(new Callback<AllData>() {
            @Override
            public void onResponse(Call<AllData> call, final Response<AllData> response) {
                waitPanel = view.findViewById(R.id.mylin);
                waitPanel.setVisibility(View.GONE);
                retryPanel = view.findViewById(R.id.mylintry);
                retryPanel.setVisibility(View.GONE);
                // Calling onFailure with a null throwable is harmless, since that method never
                // reads t. The missing body therefore shows the retry panel just as a network
                // error does.
                AllData mydata = response.body();
                if (mydata == null) {
                    onFailure(call, null);
                    return;
                }
                JSONArray newCardsList = new JSONArray();

                // Each result becomes one JSON object for the cache and two CardBox items for the
                // lists. String.valueOf turns a null field into the text "null", so a missing type
                // is kept as "null", which the adapter handles like "game".
                for (int i = 0; i < mydata.getResults().size(); i++) {
                    String link = String.valueOf(mydata.getResults().get(i).getLink());
                    String thumb = String.valueOf(mydata.getResults().get(i).getThumb());
                    String name = String.valueOf(mydata.getResults().get(i).getName());
                    String type = String.valueOf(mydata.getResults().get(i).getType());
                    String packagename = String.valueOf(mydata.getResults().get(i).getPackageName());

                    // A failed put drops the entry only from the cache. The CardBox items below
                    // are still added, so the file can hold fewer entries than the grid shows.
                    try {
                        JSONObject jsonCard = new JSONObject();
                        jsonCard.put("name", name);
                        jsonCard.put("link", link);
                        jsonCard.put("imageurl", thumb);
                        jsonCard.put("type", type);
                        jsonCard.put("packagename", packagename);
                        newCardsList.put(jsonCard);
                    } catch (Exception e) {
                    }
                    listCards.add(new CardBox(name, link, thumb, type, packagename));
                    cards.add(new CardBox(name, link, thumb, type, packagename));
                }
                // Builds a new adapter over the shared lists for each response. Entries appended
                // here join whatever the lists already hold.
                adapter = new RecycleViewAdapter(getContext(), listCards, cards, "image");
                gridView.setAdapter(adapter);
                gridView.setVisibility(View.VISIBLE);

                // Replaces the whole cache: the old file is removed and writeJsonFile writes the
                // wrapped array that getRecent parses on the next load. An exception here, for
                // example from getContext() returning null once the fragment is detached, is only
                // printed.
                try {
                    File file = new File(getContext().getExternalFilesDir("/app/"), "cards.json");
                    if (file.exists())
                        file.delete();
                    file.createNewFile();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("cards", newCardsList);
                    writeJsonFile(file, jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<AllData> call, Throwable t) {
                gridView = view.findViewById(R.id.gridView1);
                //set layout manager to gridview
                GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return 1;
                    }
                });
                gridView.setLayoutManager(layoutManager);

                gridView.setVisibility(View.GONE);
                waitPanel = view.findViewById(R.id.mylin);
                waitPanel.setVisibility(View.GONE);
                retryPanel = view.findViewById(R.id.mylintry);
                retryPanel.setVisibility(View.VISIBLE);
                // Each tap sends a fresh request. The retry panel stays visible until a response
                // hides it in onResponse.
                retryPanel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getRetroData();
                    }
                });
            }
        });
    }

    /**
     * Shows the cached list at once, then refreshes only the cache in the background through
     * getfilelength. Without a cache file, or with one that is blank or unreadable, it loads from
     * the network instead.
     */
    public void getRecent() {
        try {
            // Same path and name that getRetroData and getfilelength write to.
            File file = new File(getContext().getExternalFilesDir("/app/"), "cards.json");
            if (file.exists()) {
                String cardsJson = getStringFromFile(file.toString());
                // convertStreamToString adds "\n" to every line, so an empty file ("") or a single
                // blank line ("\n") fails this check. In that case the list is fetched again.
                if (cardsJson.length() > 1) {

                    JSONObject jsonobject = new JSONObject(cardsJson);
                    JSONArray array = jsonobject.getJSONArray("cards");
                    // Any missing key or malformed JSON from here on throws into the catch below,
                    // which falls back to the network.
                    storagelength = array.length();
                    // Both lists are emptied first, so a second call does not stack entries on top
                    // of the earlier ones.
                    listCards.clear();
                    cards.clear();
                    // Only the first entry for each link is kept. For example, three entries where
                    // the second and third share a link give two cards.
                    Set<String> linkSet = new HashSet<String>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject card = array.getJSONObject(i);
                        String name = card.getString("name");
                        String link = card.getString("link");
                        String thumb = card.getString("imageurl");
                        String type = null;
                        String packagename = null;
                        // Older cache entries may lack type or packagename. These then stay null,
                        // which the adapter treats as a game.
                        if (card.has("type"))
                            type = card.getString("type");
                        if (card.has("packagename"))
                            packagename = card.getString("packagename");

                        if (!linkSet.contains(link)) {
                            linkSet.add(link);
                            listCards.add(new CardBox(name, link, thumb, type, packagename));
                            cards.add(new CardBox(name, link, thumb, type, packagename));
                        }
                    }

                    // The cached list is shown before any network call is made.
                    waitPanel = view.findViewById(R.id.mylin);
                    waitPanel.setVisibility(View.GONE);
                    adapter = new RecycleViewAdapter(getContext(), listCards, cards, "image");
                    gridView.setAdapter(adapter);
                    gridView.setVisibility(View.VISIBLE);

                    // Only the file is refreshed. The grid shows the newer list the next time
                    // getRecent runs.
                    getfilelength();
                } else {
                    getRetroData();
                }
            } else {
                getRetroData();
            }
        } catch (Exception e) {
            // The lists are emptied because parsing may have failed halfway. getRetroData then
            // appends the fetched list to empty lists.
            e.printStackTrace();
            listCards.clear();
            cards.clear();
            getRetroData();
        }
    }

    /**
     * Fetches the same list as getRetroData but only rewrites the cache, leaving the grid that
     * getRecent already showed unchanged. A response without a body returns before the file is
     * touched, and onFailure does nothing, so the old cache survives both cases.
     */
    public void getfilelength() {
        Call<AllData> call = MyRetroFit.getService().getall("getgamesv2/cards");
        call.enqueue(new Callback<AllData>() {
            @Override
            public void onResponse(Call<AllData> call, final Response<AllData> response) {

                waitPanel = view.findViewById(R.id.mylin);
                waitPanel.setVisibility(View.GONE);

                AllData mydata = response.body();
                if (mydata == null)
                    return;
                JSONArray newCardsList = new JSONArray();
                for (int i = 0; i < mydata.getResults().size(); i++) {
                    String link = String.valueOf(mydata.getResults().get(i).getLink());
                    String thumb = String.valueOf(mydata.getResults().get(i).getThumb());
                    String name = String.valueOf(mydata.getResults().get(i).getName());
                    String type = String.valueOf(mydata.getResults().get(i).getType());
                    String packagename = String.valueOf(mydata.getResults().get(i).getPackageName());

                    // As in getRetroData, an entry whose put fails is left out of the rewritten
                    // file.
                    try {
                        JSONObject jsonCard = new JSONObject();
                        jsonCard.put("name", name);
                        jsonCard.put("link", link);
                        jsonCard.put("imageurl", thumb);
                        jsonCard.put("type", type);
                        jsonCard.put("packagename", packagename);
                        newCardsList.put(jsonCard);
                    } catch (Exception e) {
                    }
                }

                // Deletes and rewrites the file only after the whole list has been converted.
                try {
                    File file = new File(getContext().getExternalFilesDir("/app/"), "cards.json");
                    if (file.exists())
                        file.delete();
                    file.createNewFile();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("cards", newCardsList);
                    writeJsonFile(file, jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<AllData> call, Throwable t) {
            }
        });
    }


    /**
     * Callback a host can provide to receive the Uri passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Overwrites the file with the given text, since append is false, and creates the file if
     * needed. IO errors are printed, not thrown, so callers get no signal of a failed write.
     * Closing the writer in finally also flushes the buffered text.
     */
    public static void writeJsonFile(File file, String jsonContents) {
        BufferedWriter bw = null;
        try {
            if (!file.exists())
                file.createNewFile();
            FileWriter fw = new FileWriter(file, false);
            bw = new BufferedWriter(fw);
            bw.write(jsonContents);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bw != null)
                    bw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /***
     * Reads the whole file at the given path into a string
     */
    public static String getStringFromFile(String filePath) throws Exception {
        // Errors from opening or reading propagate to the caller. getRecent catches them and loads
        // from the network instead.
        File fl = new File(filePath);
        FileInputStream fin = new FileInputStream(fl);
        String ret = convertStreamToString(fin);
        fin.close();
        return ret;
    }

    /***
     * Reads the stream line by line into a string, each line ending in a newline
     */
    public static String convertStreamToString(InputStream is) throws Exception {
        // Decodes with the platform default charset, because no charset is given to
        // InputStreamReader.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        // readLine drops line terminators, so "\r\n" becomes "\n" and a last line gains a newline.
        // For example, a file holding {} reads back as "{}\n", length 3.
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        return sb.toString();
    }
}
