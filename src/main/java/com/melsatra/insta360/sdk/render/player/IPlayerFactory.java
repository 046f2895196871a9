/*
 * Builds the surface player used for playback, picking one of five implementations by an integer
 * type code held in the factory, and hands the caller's callback to the new player.
 */
package com.melsatra.insta360.sdk.render.player;

import org.rajawali3d.materials.textures.ISurfacePlayer;

public interface IPlayerFactory {

    ISurfacePlayer makePlayer(PlayerCallback playerCallback);


    class DefaultPlayerFactory implements IPlayerFactory {

        public static int TYPE_IJKPLAYER = 101;
        public static int TYPE_ARPLAYER = 102;
        public static int TYPE_MEDIAPLAYER = 103;
        public static int TYPE_AVFRAMEPLAYER = 104;
        public static int TYPE_ARVMEDIAPLAYER = 105;

        /**
         * Stays at TYPE_ARPLAYER when the no-argument constructor is used.
         */
        private int playerType = TYPE_ARPLAYER;


        public DefaultPlayerFactory() {
        }

        /**
         * Any int is accepted; nothing here checks it against the five codes.
         */
        public DefaultPlayerFactory(int playerType) {
            this.playerType = playerType;
        }

        @Override
        public ISurfacePlayer makePlayer(PlayerCallback playerCallback) {
            if (playerType == TYPE_IJKPLAYER) {
                return new IjkPlayer(playerCallback);
            } else if (playerType == TYPE_ARPLAYER) {
                return new ARPlayer(playerCallback);
            } else if (playerType == TYPE_MEDIAPLAYER) {
                return new MediaPlayer2(playerCallback);
            } else if (playerType == TYPE_AVFRAMEPLAYER) {
                return new AVFramePlayer(playerCallback);
            } else if (playerType == TYPE_ARVMEDIAPLAYER) {
                return new InstaARVMediaPlayer(playerCallback);
            }
            // Reached for any code other than the five above, such as 100 or 106, so the caller
            // gets null instead of an exception.
            return null;
        }
    }


}
