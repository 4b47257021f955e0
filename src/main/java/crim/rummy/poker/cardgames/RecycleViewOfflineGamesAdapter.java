/*
 * Shows a fixed grid of five built-in games. Each position takes its picture from mThumbIds and
 * its label from gameName. A tap opens GameWebview with that position as the "id" extra. The item
 * count comes from mThumbIds, so both arrays must keep the same length and order.
 */
package crim.rummy.poker.cardgames;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

public class RecycleViewOfflineGamesAdapter extends RecyclerView.Adapter<RecycleViewOfflineGamesAdapter.ViewHolder> {

    private final String TAG = "RecycleViewOfflineGamesAdapter";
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
     * The context must be an Activity, because binding casts it to read the screen width.
     */
    public RecycleViewOfflineGamesAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.mContext = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Always 1, the only type onCreateViewHolder and ViewHolder handle.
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

    /**
     * Entry i must describe the same game as gameName[i] and as id i in GameWebview.
     */
    public Integer[] mThumbIds = {
            R.drawable.pic1,
            R.drawable.pic2, R.drawable.pic3,
            R.drawable.pic4, R.drawable.pic5
    };

    public String[] gameName = {
            "GinRummy", "FreeCell",
            "Klondike Solitaire", "Spider Solitaire",
            "Video Poker"
    };

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;

        // Loads the picture for the holder's current adapter position, resized to a square of half
        // the screen width to fill one of two columns.
        RequestCreator requestCreator = Picasso.get().load(mThumbIds[viewHolder.getAdapterPosition()]).placeholder(R.mipmap.place).error(R.mipmap.place);
        requestCreator.resize(width / 2, width / 2);
        requestCreator.centerCrop().into(viewHolder.imageView);

        viewHolder.tv.setText(gameName[viewHolder.getAdapterPosition()]);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent gameIntent = new Intent(mContext, GameWebview.class);
                // The position is read at tap time, so the id follows the item's current place.
                gameIntent.putExtra("id", viewHolder.getAdapterPosition());
                mContext.startActivity(gameIntent);
            }
        });


    }


    @Override
    public int getItemCount() {
        // Five items, one for each picture.
        return mThumbIds.length;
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

    public Vector<Object> getCards() {
        return cards;

    }


    @Override
    public long getItemId(int position) {
        // Uses the position as the id, which is stable because the list never changes.
        return position;
    }

}
