/*
 * Builds one Retrofit client on first use, with a fixed base URL and a Gson converter, and keeps
 * its generated PostService in a static field so that later banner requests reuse it.
 */
package crim.rummy.poker.cardgames;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Url;

public class RetroFitForBanners {

    public static PostService postService;
    private static final String url ="https://api.example/api/";

    /**
     * The first call creates and stores the service, and later calls return that same instance;
     * because the field is public, code elsewhere can also replace it.
     */
    public static PostService getService(){
        if(postService==null){
            Retrofit retrofit=new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create()).build();
            postService=retrofit.create(PostService.class);
        }
        return postService;
    }

    public interface PostService {
        @GET
        Call<AllBanners> getall(@Url String url);
    }
}
