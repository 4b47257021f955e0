/*
 * Binds game entries to a grid of image tiles and starts the matching target on tap. Items are
 * read by index from the cards vector. Each tile shows a thumbnail loaded through Picasso as a
 * square of half the screen width, plus the name. The click handler picks a destination from the
 * entry's type: the in-app game screen, an installed app or its store page, or a web link.
 * listCards goes into the game intent, so that screen receives the whole list. Only view type 1 is
 * ever produced, so every item uses the same layout.
 */
package crim.rummy.poker.cardgames;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

public class RecycleViewAdapter extends RecyclerView.Adapter<RecycleViewAdapter.ViewHolder> {

    private final String TAG = "RecycleViewAdapter";
    /**
     * Must be an ArrayList at runtime, because the click handler casts it to put it into the
     * intent bundle.
     */
    List<CardBox> listCards = new ArrayList<>();
    public static final String PARCEL = "mylist";
    int temp, curr;
    Context mContext;
    public static HashSet<Integer> selectedCards;
    SharedPreferences sharedPreferences;
    private LayoutInflater inflater;
    private Vector<Object> cards;
    private String sname;

    /**
     * Both lists are stored by reference, so the adapter sees whatever the caller puts into them.
     * The context must be an Activity, since binding casts it to read the screen width.
     */
    public RecycleViewAdapter(Context context, List<CardBox> list, Vector<Object> cards, String name) {
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = context;
        this.listCards = list;
        this.sname = name;
        this.cards = cards;
    }

    /**
     * Always 1, matching the only layout that onCreateViewHolder inflates and ViewHolder looks up.
     */
    @Override
    public int getItemViewType(int position) {
        cards.get(position);
        return 1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        if (viewType == 1) {

            v = inflater.inflate(R.layout.onlinegriditem,
                    parent, false);
        }
        return new ViewHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        // Width is read on each bind so that each thumbnail fills half the screen width, one per
        // column.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        try {

            CardBox row = (CardBox) cards.get(position);
            String thumb = row.thumb;
            Log.d("hellouri", thumb);
            if (thumb != null) {
                if (!thumb.contains("https:")) {
                    thumb = thumb.replace("http:", "https:");
                }

                Picasso.get().load(thumb)
                        .placeholder(R.mipmap.place)
                        .error(R.mipmap.place)
                        .resize(width / 2, width / 2)
                        .centerCrop()
                        .into(viewHolder.imageView);

            }
        } catch (Exception Ex) {

            Log.d("hellouri","fail");
        }

        CardBox row = (CardBox) cards.get(position);
        viewHolder.tv.setText(row.name);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The entry is read again from cards when tapped, using the position captured at
                // bind time.
                final String name = ((CardBox) cards.get(position)).name;
                final String link = ((CardBox) cards.get(position)).link;
                final String thumb = ((CardBox) cards.get(position)).thumb;
                final String type = ((CardBox) cards.get(position)).type;
                final String packagename = ((CardBox) cards.get(position)).packageName;

                // A null type, the text "null" (what OnlineGames stores for a missing type) and
                // "game" all open the in-app game screen with the tapped entry's image, link and
                // name.
                if (type != null && type.equals("game") || type != null && type.equals("null") || type == null) {

                    Intent gameIntent = new Intent(mContext, OnlineGameView.class);
                    gameIntent.putExtra("IMAGE_URL", thumb);
                    gameIntent.putExtra("WEB_LINK", link);
                    gameIntent.putExtra("GAME_NAME", name);
                    Bundle args = new Bundle();
                    args.putParcelableArrayList(PARCEL, (ArrayList<CardBox>) listCards);
                    gameIntent.putExtras(args);
                    mContext.startActivity(gameIntent);

                } else {

                    // Checks whether packagename is among the installed apps, skipping one fixed
                    // browser package. The result is used only in the "app" branch.
                    boolean ifappinstalled=false;
                    PackageManager pm = mContext.getPackageManager();
                    List<ApplicationInfo> packages = pm.getInstalledApplications(0);
                    int i=0;
                    while (i<packages.size()) {

                        if(!"com.android.chrome".equals(packages.get(i).packageName)) {
                            if (packages.get(i).packageName.equals(packagename)) {
                                ifappinstalled = true;
                            }
                        }
                        ++ i ;
                    }

                    // A type other than "app" or "website" does nothing on tap.
                    if (type.equals("app")) {
                        Log.e(TAG, "1");
                        if (ifappinstalled==true) {
                            Log.e(TAG, "2");
                            Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(packagename);
                            mContext.startActivity(launchIntent);
                        } else {
                            // Tries the store through a market: link first. If starting it throws,
                            // for example when nothing handles that scheme, the store's web page
                            // opens instead.
                            try {
                                Log.e(TAG, "3");
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("market://details?id=" + packagename));
                                mContext.startActivity(intent);
                            } catch (Exception e) {
                                Log.e(TAG, "4");
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+packagename));
                                mContext.startActivity(intent);
                                Log.d(TAG,"Exception: "+ e.getMessage());
                            }
                        }
                    } else if (type.equals("website")) {

                        Log.e(TAG, "5");
                        // The link is first limited to one browser package. If no such activity
                        // exists, the restriction is removed so any app that handles the link can
                        // open it.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setPackage("com.android.chrome");
                        try {
                            Log.e(TAG, "6");
                            mContext.startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                            intent.setPackage(null);
                            mContext.startActivity(intent);
                            Log.d(TAG,"Exception: "+ ex.getMessage());
                        }
                    }
                }
            }
        });


    }


    @Override
    public int getItemCount() {
        return cards.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv;
        private int viewType;

        private ImageView imageView;


        public ViewHolder(View itemView, int vType) {
            super(itemView);

            viewType = vType;
            if (viewType == 1) {

                imageView = itemView.findViewById(R.id.image_view);
                tv = itemView.findViewById(R.id.name);

            }

        }
    }

    /**
     * Returns the vector the adapter reads from, the same one passed to the constructor.
     */
    public Vector<Object> getCards() {
        return cards;

    }


    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids follow the place in the list rather than the entry.
        return position;
    }

}
