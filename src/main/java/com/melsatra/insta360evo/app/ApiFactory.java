/*
 * Lazily created singleton that holds at most one instance per module API, keyed by ApiType in a
 * map. init fills every entry at once with the default implementations, each built with its
 * app-side dependency object. Each typed getter looks up its entry and, when the entry is absent,
 * builds and stores the same implementation init would. Callers therefore get a usable API whether
 * or not init ran first.
 */
package com.melsatra.insta360evo.app;

import com.melsatra.insta360.account.DefaultAccountApiImpl;
import com.melsatra.insta360.account.IAccountApi;
import com.melsatra.insta360.album.AlbumApiImpl;
import com.melsatra.insta360.album.IAlbumApi;
import com.melsatra.insta360.community.DefaultCommunityApiImpl;
import com.melsatra.insta360.community.ICommunityApi;
import com.melsatra.insta360.frameworks.IApi;
import com.melsatra.insta360.frameworks.thirdplatform.DefaultThirdPlatformApiImpl;
import com.melsatra.insta360.frameworks.thirdplatform.IThirdPlatformApi;
import com.melsatra.insta360.message.DefaultMessageApiImpl;
import com.melsatra.insta360.message.IMessageApi;
import com.melsatra.insta360.share.DefaultShareApiImpl;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.tutorial.ITutorialApi;
import com.melsatra.insta360.tutorial.module.TutorialApiImpl;
import com.melsatra.insta360evo.app.dependency.AccountDependencyImpl;
import com.melsatra.insta360evo.app.dependency.AlbumDependencyImpl;
import com.melsatra.insta360evo.app.dependency.CommunityDependencyImpl;
import com.melsatra.insta360evo.app.dependency.MessageDependencyImpl;
import com.melsatra.insta360evo.app.dependency.ShareDependencyImpl;
import com.melsatra.insta360evo.app.dependency.TutorialDependencyImpl;

import java.util.HashMap;
import java.util.Map;

public class ApiFactory {

    private static ApiFactory sInstance;
    /**
     * Holds at most one entry per ApiType, because every write puts with the type as the key and
     * replaces any earlier instance.
     */
    private Map<ApiType, IApi> mApiMap = new HashMap<>();

    private ApiFactory() {
    }

    /**
     * Synchronized so that concurrent first calls create only one ApiFactory.
     */
    public static synchronized ApiFactory getInstance() {
        if (sInstance == null) {
            sInstance = new ApiFactory();
        }
        return sInstance;
    }

    enum ApiType {
        Album, Community, Message, Share, Account, ThirdPlatform, Tutorial
    }

    public void init() {
        // The check is for an empty map, not a full one. If a getter has already stored even one
        // API, init adds none of the others, and the getters create the rest on demand.
        if (mApiMap.isEmpty()) {
            mApiMap.put(ApiType.Account, new DefaultAccountApiImpl(new AccountDependencyImpl()));
            mApiMap.put(ApiType.Community, new DefaultCommunityApiImpl(new CommunityDependencyImpl()));
            mApiMap.put(ApiType.Message, new DefaultMessageApiImpl(new MessageDependencyImpl()));
            mApiMap.put(ApiType.Share, new DefaultShareApiImpl(new ShareDependencyImpl()));
            mApiMap.put(ApiType.ThirdPlatform, new DefaultThirdPlatformApiImpl());
            mApiMap.put(ApiType.Album, new AlbumApiImpl(new AlbumDependencyImpl()));
            mApiMap.put(ApiType.Tutorial, new TutorialApiImpl(new TutorialDependencyImpl()));
        }
    }

    public IAlbumApi getAlbumApi() {
        IAlbumApi api = getApi(ApiType.Album);
        if (api == null) {
            api = new AlbumApiImpl(new AlbumDependencyImpl());
            mApiMap.put(ApiType.Album, api);
        }
        return api;
    }

    public ICommunityApi getCommunityApi() {
        ICommunityApi api = getApi(ApiType.Community);
        if (api == null) {
            api = new DefaultCommunityApiImpl(new CommunityDependencyImpl());
            mApiMap.put(ApiType.Community, api);
        }
        return api;
    }

    public IMessageApi getMessageApi() {
        IMessageApi api = getApi(ApiType.Message);
        if (api == null) {
            api = new DefaultMessageApiImpl(new MessageDependencyImpl());
            mApiMap.put(ApiType.Message, api);
        }
        return api;
    }

    public IShareApi getShareApi() {
        IShareApi api = getApi(ApiType.Share);
        if (api == null) {
            api = new DefaultShareApiImpl(new ShareDependencyImpl());
            mApiMap.put(ApiType.Share, api);
        }
        return api;
    }

    public IAccountApi getAccountApi() {
        IAccountApi api = getApi(ApiType.Account);
        if (api == null) {
            api = new DefaultAccountApiImpl(new AccountDependencyImpl());
            mApiMap.put(ApiType.Account, api);
        }
        return api;
    }

    public IThirdPlatformApi getThirdPlatformApi() {
        IThirdPlatformApi api = getApi(ApiType.ThirdPlatform);
        if (api == null) {
            api = new DefaultThirdPlatformApiImpl();
            mApiMap.put(ApiType.ThirdPlatform, api);
        }
        return api;
    }

    public ITutorialApi getTutorialApi() {
        ITutorialApi api = getApi(ApiType.Tutorial);
        if (api == null) {
            api = new TutorialApiImpl(new TutorialDependencyImpl());
            mApiMap.put(ApiType.Tutorial, api);
        }
        return api;
    }

    /**
     * This unchecked cast returns the stored instance as the caller's expected interface. It holds
     * only because each getter asks for the ApiType whose entry was stored with the matching
     * implementation; a mismatched type would fail with ClassCastException at the caller.
     */
    private <T extends IApi> T getApi(ApiType type) {
        return (T) mApiMap.get(type);
    }
}
