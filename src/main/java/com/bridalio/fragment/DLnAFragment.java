/*
 * Shows the name and playback state of the currently selected UPnP renderer and lets the user end
 * the cast session. The fragment observes two things: the shared controller's renderer selection,
 * and the renderer state object it creates itself. Both kinds of notification arrive in update(),
 * which re-runs startControlPoint(). That method rebuilds the state and command through the
 * factory whenever the selection changes, then has updateControl() refresh the text on the UI
 * thread. When nothing is selected or creation fails, MainActivity is asked to stop its current
 * stream. onResume() and onPause() resume and pause the command in step with the fragment.
 */
package com.bridalio.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvorix.main.DLnA;
import com.bridalio.activity.MainActivity;
import com.bridalio.data.Channel;
import com.bridalio.player.R;
import com.bridalio.utils.CLog;

import java.util.Observable;
import java.util.Observer;

import org.droidupnp.model.upnp.ARendererState;
import org.droidupnp.model.upnp.IRendererCommand;
import org.droidupnp.model.upnp.IRendererState;
import org.droidupnp.model.upnp.IUpnpDevice;

public class DLnAFragment extends Fragment implements Observer, View.OnClickListener{
    /**
     * Built together with rendererState in startControlPoint(); null until a renderer has been
     * selected and both objects were created.
     */
    private IRendererCommand rendererCommand;
    /**
     * Renderer the current state and command were built for; compared with the controller's
     * selection to detect a change.
     */
    private IUpnpDevice device;
    private ARendererState rendererState;
    String tag = DLnA.class.getSimpleName();
    /**
     * Needs the inflated view, so it runs from onViewCreated(). Both views route to onClick(),
     * where only iv_close has a case.
     */
    private void initView() {
        getView().findViewById(R.id.rl_dlna).setOnClickListener(this);
        getView().findViewById(R.id.iv_close).setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dlna_layout, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If the controller is missing, no observer is registered; onDestroy() and onResume()
        // check for it before use.
        if (DLnA.upnpServiceController != null)
            DLnA.upnpServiceController.addSelectedRendererObserver(this);
        else {
            CLog.i(tag, "upnpServiceController was not ready !!!");
            // With no controller there is nothing to cast to, so the activity's stream is stopped
            // instead.
            stopCurrentStream();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (DLnA.upnpServiceController != null)
            DLnA.upnpServiceController.delSelectedRendererObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // May build a fresh command, which startControlPoint() already resumes; an existing
        // command paused in onPause() is resumed on the next line.
        startControlPoint();
        if (rendererCommand != null)
        	rendererCommand.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The command is paused here and resumed by onResume(); state and command are kept
        // while the same renderer is still selected.
        if (rendererCommand != null)
            rendererCommand.pause();
    }

    private void startControlPoint() {
        // Without the shared controller nothing is built and the view is left as it is.
        if (DLnA.upnpServiceController == null)
            return;
        if (DLnA.upnpServiceController.getSelectedRenderer() == null) {
            // Dropping the device forces a full rebuild the next time a renderer is selected.
            if (device != null) {
                CLog.i(tag, "Current renderer have been removed");
                device = null;
            }
            stopCurrentStream();
            return;
        }
        // Renderer changed or not yet set up: rebuild state and command
        if (device == null || rendererState == null || rendererCommand == null
                || !device.equals(DLnA.upnpServiceController.getSelectedRenderer())) {
            device = DLnA.upnpServiceController.getSelectedRenderer();
            Log.i(tag, "Renderer changed !!! "
                    + DLnA.upnpServiceController.getSelectedRenderer().getDisplayString());

            rendererState = DLnA.factory.createRendererState();
            rendererCommand = DLnA.factory
                    .createRendererCommand(rendererState);

            // The factory may return null for either object; casting then cannot work, so the
            // stream is stopped.
            if (rendererState == null || rendererCommand == null) {
                Log.e(tag,
                        "Fail to create renderer command and/or state");
                stopCurrentStream();
                return;
            }
            rendererCommand.resume();

            // The observer is attached before updateFull() so that changes produced by that full
            // refresh can reach update().
            rendererState.addObserver(this);
            rendererCommand.updateFull();
        }
        updateControl();
    }
    /**
     * Observable callbacks may arrive on whatever thread notifies them, so the view work is posted
     * with runOnUiThread(). Nothing happens when there is no state yet or the fragment is detached
     * and getActivity() returns null.
     */
    private void updateControl() {
        Log.v(tag, "updateControl");
		if (rendererState != null) {
			Activity activity = getActivity();
			if(activity != null){
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// This runs later on the UI thread, so the fragment may be hidden or the
						// device cleared by startControlPoint() by then; both are checked again here.
						if(isVisible() && device != null){
							TextView tvState = (TextView)getView().findViewById(R.id.tv_now_casting) ;
							TextView tvDevice = (TextView)getView().findViewById(R.id.tv_device) ;
							tvDevice.setText(device.getFriendlyName());
							IRendererState.State state = rendererState.getState();
							// Only PLAY and STOP change the label; any other state leaves the
							// previous text. PLAY shows the name of Channel.currentChannel.
							switch (state) {
							case PLAY:
								tvState.setText("Now Casting: " + Channel.currentChannel.getName());
								break;
							case STOP:
								tvState.setText("Idle");
								break;
							default:
								break;
							}
						}
					}
				});



		        Log.v(tag, rendererState.toString());

			}

        }
    }
    
    /**
     * Stops playback on the renderer but keeps the selection and observers; does nothing before a
     * command exists.
     */
    public void stopCasting(){
    	if(rendererCommand != null){
    		rendererCommand.commandStop();
    	}
    }
    private void stopCurrentStream(){
    	// Also false when getActivity() is null, so a detached fragment or a different host makes
    	// this a no-op.
    	if (getActivity() instanceof MainActivity){
    		MainActivity activity = (MainActivity)getActivity();
    		activity.stopCurrentStream();
    	}
    }
    @Override
    public void update(Observable observable, Object data) {
        startControlPoint();
    }

	public void disconnect(){

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.iv_close :
			stopCurrentStream();
			DLnA.upnpServiceController.setSelectedRenderer(null);
			dismiss();
			break;
		}
		
	}


	/**
	 * commitAllowingStateLoss() lets removal proceed even after the activity saved its state; the
	 * fragment must still be attached, since getActivity() is used directly.
	 */
	public void dismiss() {
		FragmentActivity activity = getActivity();
		FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.remove(this);
		fragmentTransaction.commitAllowingStateLoss();
	}
}
