// Stand-in for GSYVideoPlayer's Exo2PlayerManager: a kernel class for PlayerFactory.
package tv.danmaku.ijk.media.exo2

class Exo2PlayerManager
