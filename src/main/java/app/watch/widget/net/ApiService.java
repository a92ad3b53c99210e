/*
 * Retrofit turns each method into a form-encoded POST to a path under the base URL and emits the
 * parsed reply through an Observable.
 */
package app.watch.widget.net;

import com.dalremex.hywidget.bean.ClockBeanList;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The clock server's calls; each posts the form values its caller builds.
 */
public interface ApiService {
    /**
     * The reply is parsed by Gson into a ClockBeanList page.
     */
    @FormUrlEncoded
    @POST("clock/list")
    Observable<ClockBeanList> getClockList(@FieldMap Map<String, Object> map);

    /**
     * The reply is parsed into an untyped Object, so callers get no typed fields from it.
     */
    @FormUrlEncoded
    @POST("clock/use")
    Observable<Object> useClock(@FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("report/day_live")
    Observable<Object> reportDayLive(@FieldMap Map<String, Object> map);
}
