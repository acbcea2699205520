/*
 * Signs the user in from an email and password form. A tap checks that both fields are non-blank,
 * shows a spinner and runs the check on a worker thread. The worker stores an authenticated
 * account through LoginLogic and posts a Bundle with "success" and, on failure, "message" to a
 * Handler. The Handler dismisses the spinner and either passes 2 to the tab group's backPressed or
 * toasts the message.
 */
package com.altetra.activity;

import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.altetra.R;
import com.altetra.TabGroupActivity;
import com.altetra.logic.Login;
import com.altetra.logic.LoginLogic;
import com.altetra.model.Account;

public class LoginViewActivity extends ActivityGroup {
	
	//attributes
	private Account account = null;
	private Login login;
	private LoginLogic logic;
	private ProgressDialog progressDialog;
	
	/**
	 * Created in a field initializer, so it is tied to the thread that constructs the activity,
	 * and its callback can touch the dialog and toasts.
	 */
	private Handler messageHandle = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			Bundle data = msg.getData();
			boolean success = data.getBoolean("success");
			
			progressDialog.dismiss();
			
			if (success) {
				backPressed(2);
				
			} else {
				Toast.makeText(getParent(), data.getString("message"), Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_view);
		
		// Get the account information
		EditText txtEmail = (EditText) findViewById(R.loginView.txtEmail);
		EditText txtPassword = (EditText) findViewById(R.loginView.txtPassword);
		
		Button btnLogIn = (Button) findViewById(R.loginView.btnLogIn);
		
		// Button click code
		btnLogIn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
			
				// Whitespace-only input counts as empty and stops the tap before any spinner or
				// thread starts.
				if (txtEmail.getText().toString().trim().length() == 0
						|| txtPassword.getText().toString().trim().length() == 0) {
					Toast.makeText(getParent(), getString(R.string.msg_login_incorrect), Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Show spinner
				progressDialog = ProgressDialog.show(getParent(), "",
						getResources().getString(R.string.msg_wait));
				
				Thread thread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						Bundle data = new Bundle();
						
						try {
							// Check that information
							login = new Login(
									txtEmail.getText().toString(), 
									txtPassword.getText().toString(), 
									null, getParent());
							
							login.check();
							account = login.getAccount();
															
							if (account != null) {
								
								// An account may come back and still be refused; its auth message
								// is then shown to the user.
								if (account.isAuthenticateAccount()) {
									logic = new LoginLogic(getContentResolver());
									logic.save(account);									
									data.putBoolean("success", true);
									
								} else {
									data.putBoolean("success", false);
									data.putString("message", account.getAuthmessage());
								}

							} else {
								data.putBoolean("success", false);
								data.putString("message", "Login fail!");
							}

						} catch (Exception e) {
							
							data.putBoolean("success", false);
							data.putString("message", e.getMessage());

						} finally {
							// Runs in finally, so the spinner is dismissed even when check()
							// throws.
							Message msg = new Message();
							msg.setData(data);
							messageHandle.sendMessage(msg);
						}
					}
				});
				
				thread.start();

			}
			
		});		
		
	}

	@Override
	public void onBackPressed() {
		((TabGroupActivity) getParent()).backPressed();
	}
	
	/**
	 * Passes the count straight to the parent TabGroupActivity; the success path uses 2.
	 */
	public void backPressed(int howMany) {
		((TabGroupActivity)getParent()).backPressed(howMany);
	}
}
