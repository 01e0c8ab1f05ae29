/*
 * Feeds a ViewPager with one card view per invitation and makes sure at most one card's voice
 * plays at a time. The list is replaced through clear() and addAll(), and every page is rebuilt
 * afterwards. The playing index and its animation view are shared by the tap handlers, stopMp,
 * destroyItem and MediaManager's completion callback, all of which reset them through stopMp.
 * Deletion is wired only on one's own profile and passes the invitation id to the OnDel callback
 * the owner sets.
 */
package com.quamevex.zhadui.data.adapter

import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.quamevex.zhadui.R
import com.quamevex.zhadui.data.bean.InvitationBean
import com.quamevex.zhadui.module.invitation.InvitationActivity
import com.quamevex.zhadui.utils.record.MediaManager
import kotlinx.android.synthetic.main.item_card.view.*

/**
 * One card per invitation; a card opens the invitation, plays its voice on tap and, on one's own
 * profile (isSelf), offers delete.
 */
class CardPagerAdapter(private val context: Context, private val isSelf: Boolean) : PagerAdapter() {

    interface OnDel {
        fun del(id: String)
    }

    private val list = ArrayList<InvitationBean>()
    private var onDel: OnDel? = null
    // The card whose voice is playing, -1 for none, and its animation view.
    private var playing = -1
    private var playingAnim: View? = null

    fun setOnDel(onDel: OnDel) {
        this.onDel = onDel
    }

    fun clear() {
        list.clear()
        notifyDataSetChanged()
    }

    fun addAll(data: List<InvitationBean>?) {
        data?.let { list.addAll(it) }
        notifyDataSetChanged()
    }

    /** Stops the voice of the card at position, if it is the one playing. */
    fun stopMp(position: Int) {
        // Positions other than the playing one return here; stopMp(-1) with nothing playing passes
        // through but only releases an idle player.
        if (position != playing) return
        MediaManager.release()
        // Setting the static frame as background also replaces the running AnimationDrawable,
        // which stops the animation.
        playingAnim?.setBackgroundResource(R.mipmap.v_anim3)
        playing = -1
        playingAnim = null
    }

    override fun getCount() = list.size

    // Pages are rebuilt after clear() and addAll().
    override fun getItemPosition(`object`: Any) = POSITION_NONE

    override fun isViewFromObject(view: View, `object`: Any) = view === `object`

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // A card leaving the pager stops its own voice, so the playing index never points at a
        // removed view.
        stopMp(position)
        container.removeView(`object` as View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val bean = list[position]
        val view = LayoutInflater.from(context).inflate(R.layout.item_card, container, false)
        view.tv_publisher.text = bean.publisher
        view.tv_content.text = bean.content
        // Only the first image is shown; an empty image_list passes null to Glide.
        Glide.with(context).load(bean.image_list.firstOrNull())
            .apply(RequestOptions.centerCropTransform()).into(view.iv_image)
        view.setOnClickListener {
            context.startActivity(Intent(context, InvitationActivity::class.java).putExtra("id", bean.activity_id))
        }
        // Cards without audio hide the voice row, so they get no play handler.
        if (bean.audio.isNullOrEmpty()) {
            view.ll_voice.visibility = View.GONE
        } else {
            // For example, audio_second 12 is shown as 12″.
            view.recorder_time.text = "${bean.audio_second}″"
            view.ll_voice.setOnClickListener {
                // Tapping the card that is already playing works as a toggle and stops it.
                if (playing == position) {
                    stopMp(position)
                    return@setOnClickListener
                }
                // Any other playing card is stopped first; for example, with card 2 playing, a tap
                // on card 0 resets card 2's icon before card 0 starts.
                stopMp(playing)
                val anim = view.recorder_anima
                anim.setBackgroundResource(R.drawable.play_record_anima)
                (anim.background as AnimationDrawable).start()
                playing = position
                playingAnim = anim
                // On completion stopMp(position) acts only if this card is still the one playing.
                MediaManager.playSound(bean.audio, MediaPlayer.OnCompletionListener { stopMp(position) })
            }
        }
        if (isSelf) {
            // The adapter does not remove the card itself; the owner must reload the list after
            // deleting.
            view.del.setOnClickListener { onDel?.del(bean.activity_id) }
        } else {
            view.del.visibility = View.GONE
        }
        // A PagerAdapter must add the view itself; the returned view is the key that
        // isViewFromObject compares.
        container.addView(view)
        return view
    }
}
