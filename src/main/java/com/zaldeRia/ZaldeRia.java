/*
 * Main activity that registers itself in a static field so that RootControler and others can reach
 * it. onCreate picks a layout with an ad banner or without one, depending on
 * ServiceStub.aktywowano, and then creates the shared RootControler. onStart resets the BaseView
 * and asks RootControler to load data; when activated, it also starts a background load of per-app
 * traffic. onPause stops the view's thread, and onDestroy closes the connection service in one of
 * two ways, depending on whether the shutdown dialog set stopService. The options menu is rebuilt
 * each time it is prepared, choosing the full menu when activated.
 */
package com.zaldeRia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zaldeRia.apps.AppFragment;
import com.zaldeRia.apps.AppTrafficExcludeActivity;
import com.zaldeRia.apps.AppTrafficPagerActivity;
import com.zaldeRia.base.DialogBuilder;
import com.zaldeRia.gui.BaseView;
import com.zaldeRia.service.NetworkListener;
import com.zaldeRia.service.ServiceStub;
import com.zaldeRia.util.Device;
import com.zaldeRia.util.Permissions;
import com.zaldeRia.util.ResolutionUtils;
import com.zaldeRia.util.TypefaceSpan;

public class ZaldeRia extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback{

	private static ZaldeRia zaldeRia;

	private AdView adView;

    private RootControler rootControler;
    public ServiceStub service;

    public static final boolean isDebug = false;

    /**
     * Request code that the permission callback below matches against.
     */
    final private int REQ_CODE = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQ_CODE:
                // Only the first result is checked; when the array is empty, nothing is granted.
                // The case then falls through to the break in default.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Permissions.getInstance().addPermissionsToReadNetworkHistory(getApplicationContext(), getInstance());
                }
            default:
                break;
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// First, so that AppCompat's delegate is set up before the layout and the toolbar.
		super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView adds the content, so this and
        // the fullscreen flag come first.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // This must be set before RootControler.getInstance() below, because that constructor
        // reads the activity back through ZaldeRia.getInstance().
        zaldeRia = this;
		// Without activation and above SDK 9, the ad layout is used; otherwise adView stays null,
		// which the pause and resume checks rely on.
		if (!ServiceStub.aktywowano(getInstance().getApplicationContext()) && Build.VERSION.SDK_INT > 9) {
            setContentView(R.layout.mainads);
			adView = (AdView) this.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            int height = ResolutionUtils.getHeight(getApplicationContext());

            BaseView baseView = (BaseView) findViewById(R.id.networkView);
            // The BaseView gets the height from ResolutionUtils and a weight of 1 inside its
            // LinearLayout.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height, 1.0f);
            baseView.setLayoutParams(params);
		} else {
            setContentView(R.layout.main);
        }

        // Called with no arguments, so the first creation in a process also runs verifyVersion.
        // The static instance outlives this activity, so a recreated activity gets the same
        // controller.
        rootControler = RootControler.getInstance();

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        // styledTitle is a field initializer, so it already exists here; the span covers the whole
        // title.
        styledTitle.setSpan(new TypefaceSpan(getApplicationContext(), "Sansation-Light.ttf"), 0, styledTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(styledTitle);
        }
	}

    /**
     * Created lazily, once per activity instance.
     */
    public ServiceStub getService() {
        if (service == null) {
            service = new ServiceStub();
        }
        return service;
    }

	@Override
	protected void onStart() {
		super.onStart();

		// rootControler is null only after onDestroy, so these calls are skipped for a destroyed
		// instance.
		if (rootControler != null) {
			rootControler.getBaseView().setActualView(0);
            rootControler.loadData();

            if (ServiceStub.aktywowano(getInstance().getApplicationContext()) && Build.VERSION.SDK_INT > 7) {
                AppTrafficPagerActivity pager = new AppTrafficPagerActivity();
                // The inner task class needs an enclosing pager instance, hence the throwaway
                // pager created just above.
                AppTrafficPagerActivity.AsyncLoadApplications task = pager.new AsyncLoadApplications();
                task.setContext(getInstance().getApplicationContext());
                task.execute(AppFragment.BACKGROUND);

            }
        }

        if (rootControler != null) {
            // onResume follows and calls this again, so the stats refresh twice when the activity
            // starts.
            rootControler.getBaseView().refreshMainStats();
        }

        if (Build.VERSION.SDK_INT >= 27) {
            Permissions.getInstance().addExternalStoragePermission(getApplicationContext(), this);
        }
	}

	@Override
	protected void onResume() {
		super.onResume();

		// adView is null under the plain layout, so the inner check is needed as well as the
		// package test.
		if (getApplicationContext().getPackageName().contentEquals("com.zaldeRia") && Build.VERSION.SDK_INT >= 9) {
			if (adView != null) {
				adView.resume();
			}
		}
        if (rootControler != null) {
            rootControler.getBaseView().refreshMainStats();
        }
	}

	@Override
	protected void onDestroy() {
        super.onDestroy();
        if (rootControler != null) {
            // stopService becomes true only through the Yes button of the shutdown dialog, before
            // finish() leads here.
            if (stopService) {
                NetworkListener.DESTROY_MANUALLY = true;
                ServiceStub.closeConnectionService(true);
            } else {
                ServiceStub.closeConnectionService(false);
            }
        }
        // Lets lifecycle and menu methods that test rootControler skip work once the activity is
        // destroyed.
        rootControler = null;
	}

	@Override
	protected void onPause() {
        if (rootControler != null) {
            // The view's thread is stopped before super.onPause so it does not keep running while
            // paused.
            rootControler.getBaseView().isRun = false;
            rootControler.getBaseView().clearThread();
        }

        if (getApplicationContext().getPackageName().contentEquals("com.zaldeRia") && Build.VERSION.SDK_INT >= 9) {
			if (adView != null) {
				adView.pause();
			}
		}
		super.onPause();
	}

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuInflater menuInflater = new MenuInflater(getApplicationContext());
        // Clearing before inflating keeps items from piling up, because this runs every time the
        // menu is about to show, and it lets the menu follow a change in activation.
        menu.clear();

        if (ServiceStub.aktywowano(ZaldeRia.this)) {
            menuInflater.inflate(R.menu.menu_full, menu);
        } else {
            menuInflater.inflate(R.menu.menu, menu);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {

        // Returning true lets the menu show; its items are added in onPrepareOptionsMenu.
        super.onCreateOptionsMenu(menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        if (item.getItemId() == R.id.refresh) {
            // Cleared before loadData, so the refresh is requested with loadDataPreview off.
            rootControler.getBaseView().loadDataPreview = false;
            rootControler.loadData();
            Toast.makeText(getApplicationContext(), R.string.data_refreshed, Toast.LENGTH_SHORT).show();
        } else if (item.getItemId() == R.id.settings) {
            rootControler.getBaseView().setActualView(0);
            // An implicit intent, so the target is whichever activity's intent filter matches this
            // action and URI.
            startActivityForResult(new Intent(Intent.ACTION_PICK, Uri.parse("menu://settings")), 1);
        } else if (item.getItemId() == R.id.about) {
            DialogBuilder.getLastChangesDialog(ZaldeRia.this).show();
        } else if (item.getItemId() == R.id.logs) {
            Device.getInstance(getApplicationContext()).verifyInterfaces(ZaldeRia.this);
		} else if (item.getItemId() == R.id.shutdown) {
            shutdownService();
		} else if (item.getItemId() == R.id.apps) {
            startActivity(new Intent(ZaldeRia.this, AppTrafficPagerActivity.class));
		} else if (item.getItemId() == R.id.apps_excluded) {
            startActivity(new Intent(ZaldeRia.this, AppTrafficExcludeActivity.class));
		} else if (item.getItemId() == R.id.btn_backup) {
            Intent intent = new Intent(Intent.ACTION_PICK, Uri.parse("backup://list"));
            startActivity(intent);
		}

        // Every selection counts as handled, even an id not listed above.
        return true;
    }

    /**
     * The dialog cannot be cancelled, so the user must pick an answer; No leaves everything
     * running.
     */
    public void shutdownService() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ZaldeRia.this);
        builder.setTitle(R.string.info_title_msg);
        builder.setMessage(R.string.shutdown_app_msg);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                stopService = true;
                finish();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private boolean stopService = false;

    /**
     * Returns the activity that last ran onCreate, or null if none has.
     */
    public static ZaldeRia getInstance() {
		return zaldeRia;
	}

    final SpannableString styledTitle = new SpannableString("Mobile Counter PRO");

    @Override
    public void startManagingCursor(Cursor c) {
        // Cursor management is passed on only below Honeycomb; on later versions this call does
        // nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            super.startManagingCursor(c);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any configuration change delivered here puts the orientation back to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

}
