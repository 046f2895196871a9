/*
 * Stand-in for the maker's frameworks library (com.melsatra.insta360.frameworks.model.network),
 * not served by any registry: builds the Retrofit clients of the vendor's open API.
 *
 * getInstaOpenApi(Service.class) returns a Retrofit implementation of the service interface:
 *  - base address: the system property "insta.api.base"; when it is not set,
 *    "http://127.0.0.1:" + (system property "insta.api.port", default 8090) + "/", where the
 *    vendor's API stand-in (com.melsatra.vendorserver.VendorApiServer) listens. The vendor's own
 *    address is not reachable here, so no default points at it. The property is read on every
 *    call, so a test may start the server first and set the property afterwards;
 *  - calls: RxJava 1 Observables, run on Schedulers.io() when subscribed (cold: nothing is sent
 *    before a subscription);
 *  - answers: the JSON body becomes the result type the interface declares: InstaApiResult
 *    (code, message, data), a fastjson JSONObject, or any other type through fastjson's binding.
 */
package com.melsatra.insta360.frameworks.model.network;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import rx.schedulers.Schedulers;

public class ApiFactory {

    private static final Map<String, Retrofit> sRetrofits = new ConcurrentHashMap<>();
    private static volatile OkHttpClient sClient;

    public static <T> T getInstaOpenApi(Class<T> service) {
        return sRetrofits.computeIfAbsent(baseUrl(), ApiFactory::build).create(service);
    }

    private static String baseUrl() {
        String base = System.getProperty("insta.api.base");
        if (base == null || base.trim().isEmpty()) {
            base = "http://127.0.0.1:" + Integer.getInteger("insta.api.port", 8090) + "/";
        }
        base = base.trim();
        return base.endsWith("/") ? base : base + "/";
    }

    private static Retrofit build(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .addConverterFactory(new JsonConverterFactory())
                .build();
    }

    private static OkHttpClient client() {
        if (sClient == null) {
            synchronized (ApiFactory.class) {
                if (sClient == null) {
                    sClient = new OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .writeTimeout(30, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
        return sClient;
    }

    /** Reads a JSON answer body into the declared result type. */
    private static final class JsonConverterFactory extends Converter.Factory {

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            if (type == InstaApiResult.class) {
                return (Converter<ResponseBody, InstaApiResult>) body -> {
                    try {
                        return InstaApiResult.parse(body.string());
                    } finally {
                        body.close();
                    }
                };
            }
            if (type == JSONObject.class) {
                return (Converter<ResponseBody, JSONObject>) body -> {
                    try {
                        return JSON.parseObject(body.string());
                    } catch (RuntimeException e) {
                        throw new IOException("the API answer is not a JSON object", e);
                    } finally {
                        body.close();
                    }
                };
            }
            return (Converter<ResponseBody, Object>) body -> {
                try {
                    return JSON.parseObject(body.string(), type);
                } catch (RuntimeException e) {
                    throw new IOException("the API answer cannot be read as " + type, e);
                } finally {
                    body.close();
                }
            };
        }
    }
}
