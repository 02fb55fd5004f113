/*
 * Shows the contact screen; tapping the mail text opens a mail app addressed to the contact
 * address, or shows a toast if that cannot start.
 */
package com.ixlania.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

/*
 *联系我们 Activity
 */
public class ContactUsActivity extends AbstractActivity {

	private TextView tvMail;
	
	private Button returnBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact);
		
		tvMail = (TextView) findViewById(R.id.contact_mail);
		/*
		 * 调用系统的发邮件系统，传入运营商邮件地址
		 */
		tvMail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// 启动邮件应用程序，可以选择信息
					Intent mailIntent = new Intent(Intent.ACTION_SENDTO,
							Uri.parse("mailto:contact@mail.example"));
					mailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
					mailIntent.putExtra(Intent.EXTRA_TEXT, "");
					// ACTION_SENDTO with a mailto URI goes only to apps that handle it; when none
					// does, startActivity throws, and the catch below turns that into the toast.
					startActivity(mailIntent);
				} catch (Exception e) {
					Toast.makeText(ContactUsActivity.this, "发送失败,未设置过邮箱帐号",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

}
