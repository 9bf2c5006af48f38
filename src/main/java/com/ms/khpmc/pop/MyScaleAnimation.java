/*
 * Pulses a view with chained 100 ms scale animations around its centre. A grow phase goes to 1.03
 * by 1.01 and a shrink phase goes back to 1, repeating until maxn grow-shrink cycles are done.
 * Only the first grow starts from the scale given to setStarScaleXY. Each animation's end listener
 * starts the next phase, so one msStart call drives the whole sequence.
 */
package com.ms.khpmc.pop;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class MyScaleAnimation {
	private View obj = null;// 要放的物件
	private int phase = 0;// 目前階段 0:放大 / 1:縮小   ... 
	private int maxn = 1;// 放大縮小次數
	private int thisn = 0;// 執行次數統計
	private float x = 1;
	private float y = 1;
	public MyScaleAnimation(View obj){
		this.obj = obj;
	}
	public MyScaleAnimation(View obj,int maxn){
		this.obj = obj;
		this.maxn = maxn;
	}
	public void setStarScaleXY(float sx,float sy){// 起始縮放倍數
		this.x = sx;
		this.y = sy;
	}
	public void msStart(){
		msStart(phase);
	}
	private void msStart(int t){
		phase = t;
		ScaleAnimation scaleAnimation = null;
		if(t == 0){
			if(thisn == 0){
				scaleAnimation = new ScaleAnimation(x, 1.03f, y, 1.01f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			}else{
				scaleAnimation = new ScaleAnimation(1f, 1.03f, 1f, 1.01f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			}
		}else{
			scaleAnimation = new ScaleAnimation(1.03f, 1f, 1.01f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		}
		scaleAnimation.setDuration(100);
		// Fill-after keeps the final scale once the animation ends, so the view rests at 1 after
		// the last shrink.
		scaleAnimation.setFillAfter(true);
		
		scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {// 動畫開始
            	// Example with maxn 2: grow, shrink (thisn becomes 1), grow, shrink (thisn becomes
            	// 2). The end check 2 < 2 then fails and the sequence stops.
            	if(phase == 1)thisn++;// 放大縮小一次後才 + 1
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {// 動畫結束的時候
            	if(thisn < maxn){
            		msStart(phase == 0 ? 1 : 0);
            	}
            }
        });
		obj.startAnimation(scaleAnimation);
	}
}
