/*
 * Shows a stack of four cards, each a front view paired with a back view, and moves the whole
 * stack forward or backward by one card with animation. Positions are slots 0 to 3, with slot 0
 * the largest and front-most, and each slot's scale, y and alpha come from the per-slot arrays.
 * topIndex records which array index sits in slot 0, so card i is in slot (i - topIndex + 4) % 4.
 * animateNext and animatePrevious each build one AnimatorSet that moves every card together over
 * 1000 ms; its start callback refills the arriving back card with copies of the content layout,
 * and its end callback updates topIndex and clears the animating flag that blocks overlapping
 * runs. Back cards show no content until setCardContentView supplies a layout, because
 * setContainer does nothing while cardContent is null.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xiaomi.mitv.phone.remotecontroller.ir.ui.BreatheImageView;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;

import valdezo.valdezo.R;

public class MatchCardsWidget extends RelativeLayout{
    private AnimationCallback animatorListener;
    /**
     * Indexed by card, not by position: frontCards[i] and backCards[i] form one card and are sent
     * to the same slot together.
     */
    private View[] frontCards = new View[4];
    private View[] backCards = new View[4];
    private LinearLayout cardContent;
    public interface AnimationCallback {
        void onAnimationStart2();
        void onAnimationEnd2();
    }
    private Context context;
    /**
     * The four arrays below are indexed by slot, with 0 at the front: slot 0 is full size (scale
     * 1.0), lowest on screen (y 90) and most opaque, and each slot behind it is 0.1 smaller, 30 px
     * higher and fainter.
     */
    private float[] cardScales = new float[]{1.00f, 0.90f, 0.8f, 0.70f};
    private float[] cardTranslationY = new float[]{90f, 60f, 30f, 0f};
    private float[] cardAlphas = new float[]{0.90f, 0.70f, 0.5f, 0.1f};
    /**
     * Only the back card in the front slot is seen (alpha 0.4). backCardYs[0] is overwritten in
     * initView from the match_icons_margin_top dimension before any card is placed.
     */
    private float[] backCardAlphas = new float[]{0.4f, 0.0f, 0.0f, 0.0f};
    private float[] backCardYs = new float[]{177, 100f, 100, 100};
    /**
     * Array index of the card in slot 0; it changes only in the animation end callbacks and stays
     * within 0..3.
     */
    private int topIndex = 0;
    private static final int animationDuration = 1000;
    private AnimatorSet animatorSet;
    /**
     * Raised right after an AnimatorSet starts and cleared in its onAnimationEnd; while it is
     * true, animateNext and animatePrevious return without doing anything.
     */
    private boolean animating = false;

    private MatchCardsWidget(Context context){
        super(context);
        this.context = context;
        initView();
    }

    public MatchCardsWidget(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView(){
        // With a null parent the inflated root gets no layout params from its XML, so WRAP_CONTENT
        // params are supplied when it is added.
        View root = LayoutInflater.from(context).inflate(R.layout.widget_match_cards, null);
        LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(root, param);
        // Has to run before bindCards, which places back card 0 at backCardYs[0].
        backCardYs[0] = getContext().getResources().getDimensionPixelSize(R.dimen.match_icons_margin_top);
        bindCards();
    }

    /**
     * Looks up the eight card views and puts card i in slot i, which matches the starting topIndex
     * of 0. Front cards get only the horizontal scale of their slot.
     */
    private void bindCards() {
        frontCards[0] = findViewById(R.id.widget_match_card_imageview_1);
        frontCards[1] = findViewById(R.id.widget_match_card_imageview_2);
        frontCards[2] = findViewById(R.id.widget_match_card_imageview_3);
        frontCards[3] = findViewById(R.id.widget_match_card_imageview_4);

        backCards[0] = findViewById(R.id.widget_match_card_imageview_11);
        backCards[1] = findViewById(R.id.widget_match_card_imageview_22);
        backCards[2] = findViewById(R.id.widget_match_card_imageview_33);
        backCards[3] = findViewById(R.id.widget_match_card_imageview_44);

        for (int i = 0; i < frontCards.length; i++) {
            frontCards[i].setScaleX(cardScales[i]);
            frontCards[i].setY(cardTranslationY[i]);
            frontCards[i].setAlpha(cardAlphas[i]);

            backCards[i].setScaleX(cardScales[i]);
            backCards[i].setScaleY(cardScales[i]);
            backCards[i].setY(backCardYs[i]);
            backCards[i].setAlpha(backCardAlphas[i]);
        }
    }

    /**
     * end() jumps every animator to its final value and delivers onAnimationEnd, so topIndex is
     * updated and animating is cleared as if the run had finished.
     */
    private void cancelAnimation() {
        if(animatorSet != null && animatorSet.isRunning()) {
            animatorSet.end();
        }
    }

    /**
     * Brings the card in the back slot to the front: it starts below the stack, faded out and
     * slightly enlarged, and rises into slot 0 while every other card moves one slot back. Example
     * with topIndex 0: card 3 enters slot 0, cards 0, 1 and 2 go to slots 1, 2 and 3, and topIndex
     * ends as 3.
     */
    private void animatePrevious() {
        if(!animating) {
            animatorSet = new AnimatorSet();
            // Slot 3 holds the card at topIndex + 3 modulo 4; with topIndex 2 that is index 1.
            int lastIndex = (topIndex + 3) % frontCards.length;
            LogUtil.log("MatchCardsWidget", "last index: " + lastIndex);

            View front = frontCards[lastIndex];
            // The start pose is the one animateNext sends the leaving card to, so a forward move
            // and a backward move mirror each other.
            front.setY(500);
            front.setScaleX(1.02f);
            front.setScaleY(1.02f);
            front.setAlpha(0.00f);
            ObjectAnimator translationY = ObjectAnimator.ofFloat(front, "y", new float[]{cardTranslationY[0]});
            ObjectAnimator alpha = ObjectAnimator.ofFloat(front, "alpha", new float[]{cardAlphas[0]});
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(front, "scaleX", new float[]{cardScales[0]});
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(front, "scaleY", new float[]{cardScales[0]});
            translationY.setDuration(animationDuration);
            alpha.setDuration(animationDuration);
            scaleX.setDuration(animationDuration);
            scaleY.setDuration(animationDuration);
            // Each playTogether call on the same set adds a group with no ordering against the
            // other groups, so all animators in this set start together when it starts.
            animatorSet.playTogether(translationY, alpha, scaleX, scaleY);

            View backCard = backCards[lastIndex];
            backCard.setY(500);
            backCard.setScaleX(1.02f);
            backCard.setScaleY(1.02f);
            backCard.setAlpha(0.0f);
            ObjectAnimator backTranslationY = ObjectAnimator.ofFloat(backCard, "y", new float[]{backCardYs[0]});
            ObjectAnimator backAlpha = ObjectAnimator.ofFloat(backCard, "alpha", new float[]{backCardAlphas[0]});
            ObjectAnimator backScaleX = ObjectAnimator.ofFloat(backCard, "scaleX", new float[]{1.0f});
            ObjectAnimator backScaleY = ObjectAnimator.ofFloat(backCard, "scaleY", new float[]{1.0f});
            backTranslationY.setDuration(animationDuration);
            backAlpha.setDuration(animationDuration);
            backScaleX.setDuration(animationDuration);
            backScaleY.setDuration(animationDuration);
            animatorSet.playTogether(backTranslationY, backAlpha, backScaleX, backScaleY);

            // The entering card is skipped because its slot 3 plus one would give 4, past the end
            // of the slot arrays.
            for (int i = 0; i < frontCards.length; i++) {
                if (i != lastIndex) {
                    // Current slot plus one; with topIndex 1, card 2 is in slot 1 and moves to
                    // slot 2.
                    int targetIndex = 1 + ((i - topIndex + 4) % 4);
                    LogUtil.log("MainActivity", "i: " + i + " targetIndex: " + targetIndex);
                    View card = frontCards[i];
                    ObjectAnimator translationY2 = ObjectAnimator.ofFloat(card, "y", new float[]{cardTranslationY[targetIndex]});
                    ObjectAnimator alpha2 = ObjectAnimator.ofFloat(card, "alpha", new float[]{cardAlphas[targetIndex]});
                    ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(card, "scaleX", new float[]{cardScales[targetIndex]});
                    translationY2.setDuration(animationDuration);
                    alpha2.setDuration(animationDuration);
                    scaleX2.setDuration(animationDuration);
                    animatorSet.playTogether(translationY2, alpha2, scaleX2);

                    View backCard2 = backCards[i];
                    ObjectAnimator backTranslationY2 = ObjectAnimator.ofFloat(backCard2, "y", new float[]{backCardYs[targetIndex]});
                    ObjectAnimator backAlpha2 = ObjectAnimator.ofFloat(backCard2, "alpha", new float[]{backCardAlphas[targetIndex]});
                    ObjectAnimator backScaleX2 = ObjectAnimator.ofFloat(backCard2, "scaleX", new float[]{cardScales[targetIndex]});
                    ObjectAnimator backScaleY2 = ObjectAnimator.ofFloat(backCard2, "scaleY", new float[]{cardScales[targetIndex]});
                    backTranslationY2.setDuration(animationDuration);
                    backAlpha2.setDuration(animationDuration);
                    backScaleX2.setDuration(animationDuration);
                    backScaleY2.setDuration(animationDuration);
                    animatorSet.playTogether(backTranslationY2, backAlpha2, backScaleX2, backScaleY2);
                }
            }
            // On start, the entering back card is refilled with fresh copies of the content, and
            // then all back cards are made visible, which also undoes the INVISIBLE that
            // setContainer sets.
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    setContainer(lastIndex);
                    for (int i = 0;i < backCards.length;i ++) {
                        backCards[i].setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    LogUtil.log("MainActivity", "onAnimationEnd");
                    // Steps topIndex back by one with wraparound, so 0 becomes 3, the index of the
                    // card that has just entered slot 0.
                    topIndex = topIndex - 1 >= 0 ? topIndex - 1 : topIndex - 1 + 4;
                    LogUtil.log("MatchCardsWidget", "mTopIndex: " + topIndex);
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animatorSet.start();
            animating = true;
        }
    }

    /**
     * Sends the front card out below the stack while every other card moves one slot forward; at
     * the end the departed card is put back in slot 3 without animation and topIndex advances by
     * one. Example with topIndex 0: card 0 leaves, cards 1, 2 and 3 move to slots 0, 1 and 2, and
     * topIndex becomes 1.
     */
    private void animateNext() {
        if (!animating) {

            animatorSet = new AnimatorSet();

            View front = frontCards[topIndex];
            ObjectAnimator translationY = ObjectAnimator.ofFloat(front, "y", new float[]{500});
            ObjectAnimator alpha = ObjectAnimator.ofFloat(front, "alpha", new float[]{0.0f});
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(front, "scaleX", new float[]{1.02f});
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(front, "scaleY", new float[]{1.02f});
            translationY.setDuration(animationDuration);
            alpha.setDuration(animationDuration);
            scaleX.setDuration(animationDuration);
            scaleY.setDuration(animationDuration);
            animatorSet.playTogether(translationY, alpha, scaleX, scaleY);

            View backCard =backCards[topIndex];
            ObjectAnimator backTranslationY = ObjectAnimator.ofFloat(backCard, "y", new float[]{500});
            ObjectAnimator backAlpha = ObjectAnimator.ofFloat(backCard, "alpha", new float[]{0.0f});
            ObjectAnimator backScaleX = ObjectAnimator.ofFloat(backCard, "scaleX", new float[]{1.02f});
            ObjectAnimator backScaleY = ObjectAnimator.ofFloat(backCard, "scaleY", new float[]{1.02f});
            backTranslationY.setDuration(animationDuration);
            backAlpha.setDuration(animationDuration);
            backScaleX.setDuration(animationDuration);
            backScaleY.setDuration(animationDuration);
            animatorSet.playTogether(backTranslationY, backAlpha, backScaleX, backScaleY);

            for (int i = 0; i < frontCards.length; i++) {
                if (i != topIndex) {
                    // Each card moves to the pose card i - 1 has now, wrapping 0 to 3, which is
                    // one slot nearer the front. The targets are read from the live views while
                    // the set is built, before anything moves, so every view must sit at its slot
                    // values when this runs.
                    int targetIndex = (i - 1) >= 0 ? i - 1 : i - 1 + frontCards.length;
                    LogUtil.log("MainActivity", "i: " + i + " targetIndex: " + targetIndex);
                    View target = frontCards[targetIndex];
                    View card = frontCards[i];
                    ObjectAnimator translationY2 = ObjectAnimator.ofFloat(card, "y", new float[]{target.getY()});
                    ObjectAnimator alpha2 = ObjectAnimator.ofFloat(card, "alpha", new float[]{target.getAlpha()});
                    ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(card, "scaleX", new float[]{target.getScaleX()});
                    translationY2.setDuration(animationDuration);
                    alpha2.setDuration(animationDuration);
                    scaleX2.setDuration(animationDuration);
                    animatorSet.playTogether(translationY2, alpha2, scaleX2);

                    View backTarget = backCards[targetIndex];
                    View backCard2 = backCards[i];
                    ObjectAnimator backTranslationY2 = ObjectAnimator.ofFloat(backCard2, "y", new float[]{backTarget.getY()});
                    ObjectAnimator backAlpha2 = ObjectAnimator.ofFloat(backCard2, "alpha", new float[]{backTarget.getAlpha()});
                    ObjectAnimator backScaleX2 = ObjectAnimator.ofFloat(backCard2, "scaleX", new float[]{backTarget.getScaleX()});
                    ObjectAnimator backScaleY2 = ObjectAnimator.ofFloat(backCard2, "scaleY", new float[]{backTarget.getScaleY()});
                    backTranslationY2.setDuration(animationDuration);
                    backAlpha2.setDuration(animationDuration);
                    backScaleX2.setDuration(animationDuration);
                    backScaleY2.setDuration(animationDuration);
                    animatorSet.playTogether(backTranslationY2, backAlpha2, backScaleX2, backScaleY2);
                }
            }
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // The card at topIndex + 1 becomes the new front, so its back card is the one
                    // refilled; topIndex still holds its old value at this point.
                    int newIndex = (topIndex + 1) % 4;
                    setContainer(newIndex);
                    for (int i = 0;i < backCards.length;i ++) {
                        backCards[i].setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    LogUtil.log("MainActivity", "onAnimationEnd");
                    // Returns the departed card, front and back, to slot 3 at once so it waits at
                    // the rear; this must come before topIndex changes because it finds the card
                    // by the old topIndex.
                    View topCard = frontCards[topIndex];
                    topCard.setY(cardTranslationY[3]);
                    topCard.setAlpha(cardAlphas[3]);
                    topCard.setScaleX(cardScales[3]);
                    View topCard2 = backCards[topIndex];
                    topCard2.setAlpha(backCardAlphas[3]);
                    topCard2.setScaleX(cardScales[3]);
                    topCard2.setScaleY(cardScales[3]);
                    topCard2.setY(backCardYs[3]);
                    topIndex = (topIndex + 1) % frontCards.length;
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animatorSet.start();
            animating = true;
        }
    }

    /**
     * Slot of a card index, the same formula animatePrevious uses: with topIndex 2, index 1 is in
     * slot 3.
     */
    private int relativeIndex(int index) {
        return (index - topIndex + 4) % 4;
    }

    /**
     * Copies the icons and names of the given layout into a new layout.
     */
    private LinearLayout cloneIconLayout(LinearLayout linearLayout) {
        // Every child of the source must contain a BreatheImageView with id icon and a TextView
        // with id name. New match_icon views are inflated and given the same text and drawable
        // instead of moving the originals, which stay attached to the source layout.
        LinearLayout clone = new LinearLayout(context);
        float mAlpha = 1.0f;
        clone.setOrientation(linearLayout.getOrientation());
        for (int i = 0;i < linearLayout.getChildCount();i ++) {
            View view = linearLayout.getChildAt(i);
            BreatheImageView imageview = (BreatheImageView) view.findViewById(R.id.icon);
            TextView text = (TextView) view.findViewById(R.id.name);
            LogUtil.log("MatchCardsWidget", "imageview.getImageViewDrawable() : " + imageview.getImageViewDrawable());

            View child = View.inflate(context, R.layout.match_icon, null);
            BreatheImageView child_img = (BreatheImageView) child.findViewById(R.id.icon);
            TextView child_text = (TextView) child.findViewById(R.id.name);
            child_text.setText(text.getText());
            child_img.setImageViewDrawable(imageview.getImageViewDrawable());
            child_img.setAlpha(mAlpha);
            LinearLayout.LayoutParams linearParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The last icon gets no right margin; between icons the gap is the regular dimension
            // for up to three children and the thinner one for four or more.
            if(i == linearLayout.getChildCount() - 1)
            {
                linearParam.rightMargin = 0;
            }
            else
            {
                if(linearLayout.getChildCount() <= 3)
                    linearParam.rightMargin = getResources().getDimensionPixelOffset(R.dimen.match_icon_marigin_right);
                else
                    linearParam.rightMargin = getResources().getDimensionPixelOffset(R.dimen.match_icon_marigin_right_thin);
            }
            clone.addView(child, linearParam);
        }
        return clone;
    }

    /**
     * Rebuilds back card index: clears it, adds a horizontally centred copy of cardContent and
     * hides it until an animation start or setContentVisible shows it. The back card views in the
     * layout must be RelativeLayouts for the cast to succeed.
     */
    public void setContainer(int index) {
        if(cardContent != null) {
            RelativeLayout backCard = (RelativeLayout)  backCards[index];
            backCard.removeAllViews();
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            param.addRule(RelativeLayout.CENTER_HORIZONTAL);
            LinearLayout clone = cloneIconLayout(cardContent);
            backCard.setVisibility(View.INVISIBLE);
            backCard.addView(clone, param);
        }
    }

    /**
     * Toggles all four back cards at once; INVISIBLE keeps their layout space.
     */
    public void setContentVisible(boolean visible) {
        for (View v : backCards) {
            v.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public AnimationCallback getOnAnimatorListener() {
        return animatorListener;
    }

    /**
     * Each back card gets its own copy because one view can be attached to only a single parent.
     */
    public void setCardContentView(LinearLayout contentView) {
        cardContent = contentView;
        for (int i = 0;i < 4;i ++) {
            setContainer(i);
        }
    }

    public void setOnAnimatorListener(AnimationCallback animatorListener) {
        this.animatorListener = animatorListener;
    }

    private boolean isAnimating() {
        return animating;
    }

}
