package si.garleno.moboswms.Communication;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import si.garleno.moboswms.SupportClasses.CommonFunctions;

/**
 * Builds the Retrofit services of the WMS server. The base URL is the service endpoint made from the
 * settings server_url + server_path + the service root (e.g. "AndroidCommonApi.svc/"); every request
 * carries the settings username and password as HTTP basic authentication.
 */
public class WebService {

    /**
     * Answers of enqueued calls come on the main thread (as Retrofit does by default on a device).
     */
    private static final Handler MAIN_THREAD = new Handler(Looper.getMainLooper());

    /**
     * Dates travel as yyyy-MM-dd'T'HH:mm:ss.
     */
    public static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

    /**
     * While true, failed requests show no error alert (background loading); screens set it back to
     * false before the requests that show their errors.
     */
    public static boolean runSilent;

    /**
     * Throws IllegalArgumentException when the endpoint is no valid http(s) URL ending in '/'.
     */
    public static <S> S createService(Class<S> serviceClass, String servicePath, Context context) {
        return retrofit(CommonFunctions.getServiceEndpoint(context, servicePath), context).create(serviceClass);
    }

    /**
     * The Retrofit of a whole service endpoint (server_url + server_path + service root), as WMSApi takes it.
     */
    public static Retrofit retrofit(String endpoint, Context context) {
        final String credentials = Credentials.basic(CommonFunctions.getUsername(context), CommonFunctions.getPassword(context));
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .header("Authorization", credentials)
                        .build()))
                .build();
        return new Retrofit.Builder()
                .baseUrl(endpoint)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .callbackExecutor(MAIN_THREAD::post)
                .build();
    }
}
