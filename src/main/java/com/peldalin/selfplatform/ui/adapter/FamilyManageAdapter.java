/*
 * Shows one row per family-member record, with a name label and edit and delete buttons. The row
 * whose EHR id matches the current user's is the main member: its buttons are greyed out and made
 * non-clickable, and the record is kept in mMainMember. The edit button opens FamilyModifyActivity
 * with the record attached. The delete button asks for confirmation, then runs the web-service
 * delete through AsyncTasks. On success the adapter updates GlobalSettings' current family account
 * when needed, posts that account on EventBus and shows a toast.
 */
package com.peldalin.selfplatform.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.db.gen.T_Phr_BaseInfo;
import com.peldalin.selfplatform.db.gen.T_UserInfo;
import com.peldalin.selfplatform.module.net.AsyncCallback;
import com.peldalin.selfplatform.module.net.AsyncTasks;
import com.peldalin.selfplatform.module.net.webservice.WebServiceController;
import com.peldalin.selfplatform.ui.FamilyModifyActivity;
import com.peldalin.selfplatform.ui.base.BaseDialog;

import de.greenrobot.event.EventBus;

import java.util.List;

public class FamilyManageAdapter extends ArrayAdapter<T_Phr_BaseInfo> {

	public FamilyManageAdapter(Context context, List<T_Phr_BaseInfo> objects) {
		super(context, 0, objects);
	}

	T_Phr_BaseInfo mMainMember;
	/**
	 * Set once, when the adapter is built, so a later change of the current user is not seen by
	 * this adapter.
	 */
	T_UserInfo mUser = GlobalSettings.INSTANCE.getCurrentUser();

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.item_family_manage, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView
					.findViewById(R.id.item_family_manager_name);
			holder.edit = (TextView) convertView
					.findViewById(R.id.item_family_manage_edit);
			holder.delete = (TextView) convertView
					.findViewById(R.id.item_family_manage_delete);
			holder.editLayout = convertView
					.findViewById(R.id.item_family_manage_edit_layout);
			holder.deleteLayout = convertView
					.findViewById(R.id.item_family_manage_delete_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		T_Phr_BaseInfo member = getItem(position);
		holder.name.setText("家庭成员：" + member.getName());

		// EHR ids are compared without regard to case. mMainMember is set once the main member's
		// row has been bound; a delete before then looks it up among the items.
		if (member.getEhrID().equalsIgnoreCase(mUser.getEhrId())) {
			mMainMember = member;
			// Clearing the background removes the pressed-state selector, so the disabled buttons
			// give no touch feedback.
			holder.editLayout.setBackground(null);
			holder.editLayout.setClickable(false);
			holder.edit.setTextColor(getContext().getResources().getColor(R.color.gray));

			holder.deleteLayout.setBackground(null);
			holder.deleteLayout.setClickable(false);
			holder.delete.setTextColor(getContext().getResources().getColor(R.color.gray));

		} else {
			// Every setting made in the main-member branch is set again here, because a row view
			// recycled from the main member would otherwise keep its grey, non-clickable state.
			holder.editLayout
					.setBackgroundResource(R.drawable.selector_btn_white_no_border);
			holder.editLayout.setOnClickListener(new OperationOnclickListener(
					position));
			holder.editLayout.setClickable(true);
			holder.edit.setTextColor(getContext().getResources().getColor(R.color.text_gray_depart_item));

			holder.deleteLayout
					.setBackgroundResource(R.drawable.selector_btn_white_no_border);
			holder.deleteLayout
					.setOnClickListener(new OperationOnclickListener(position));
			holder.deleteLayout.setClickable(true);
			holder.delete.setTextColor(getContext().getResources().getColor(R.color.text_gray_depart_item));
		}

		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView edit;
		TextView delete;

		View editLayout;
		View deleteLayout;
	}

	class OperationOnclickListener implements View.OnClickListener {
		/**
		 * The position is fixed when the row is bound, and getItem(pos) is read only at click
		 * time, so the click acts on whatever item sits at that index when the tap happens.
		 */
		int pos = 0;

		public OperationOnclickListener(int pos) {
			this.pos = pos;
		}

		@Override
		public void onClick(View v) {
			final T_Phr_BaseInfo member = getItem(pos);
			final int id = v.getId();
			// One listener class serves both buttons and tells them apart by the id of the clicked
			// view.
			if (id == R.id.item_family_manage_edit_layout) {
				final Intent i = new Intent(getContext(),
						FamilyModifyActivity.class);
				// The receiving activity must read the member under this exact key string.
				i.putExtra("key_family_memer", member);
				getContext().startActivity(i);
			} else if (id == R.id.item_family_manage_delete_layout) {
				showDeleteDialog(member);
			}
		}
	}

	private void showDeleteDialog(final T_Phr_BaseInfo member) {

		// Tapping outside does not close the dialog, so it can only be closed through one of its
		// two buttons.
		BaseDialog dlg = new BaseDialog(getContext());
		dlg.setCanceledOnTouchOutside(false);
		dlg.showHeader(true);
		dlg.showFooter(true);
		dlg.setTitle(getContext().getText(R.string.dialog_title_prompt));
		dlg.setContent("是否删除家庭成员：" + member.getName() +"？");

		dlg.setTwoButton(getContext().getString(R.string.dialog_cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Cancel only closes the dialog and sends no request.
						dialog.dismiss();

					}
				}, getContext().getString(R.string.dialog_cofirm),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						final AsyncCallback<Boolean> callback = new AsyncCallback<Boolean>() {

							@Override
							public Boolean callAsync() throws Exception {
								return WebServiceController
										.deleteFamilyMember(member);
							}

							@Override
							public void onCallFailed(Exception exception) {
								// The exception's own message is shown when it has one; otherwise
								// a generic service-disconnected message is shown.
								if (exception.getLocalizedMessage() != null) {
									Toast.makeText(getContext(), exception.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(getContext(),
											R.string.msg_service_disconnected,
											Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onPostCall(Boolean result) {
								// A null result counts as failure, the same as false.
								if (result != null && result == true) {
									// 通知UI更新
									T_Phr_BaseInfo curMember = GlobalSettings.INSTANCE
											.getCurrentFamilyAccount();
									// When the deleted member was the selected family account, the
									// selection falls back to the main member, who is looked up
									// among the items only if no main-member row has been bound
									// yet. Otherwise the unchanged current account is posted again
									// so that subscribers still refresh.
									if (curMember.getEhrID().equalsIgnoreCase(
											member.getEhrID())) {
										// 删除被选中项
										for (int i = 0; mMainMember == null && i < getCount(); i++) {
											if (getItem(i).getEhrID().equalsIgnoreCase(mUser.getEhrId())) {
												mMainMember = getItem(i);
											}
										}
										GlobalSettings.INSTANCE
												.setCurrentFamilyAccount(mMainMember);
										EventBus.getDefault().post(mMainMember);
									} else {
										EventBus.getDefault().post(
												GlobalSettings.INSTANCE
														.getCurrentFamilyAccount());
									}

									Toast.makeText(getContext(),
											R.string.sucess_action_delete,
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(getContext(),
											R.string.msg_failed_delete,
											Toast.LENGTH_SHORT).show();
								}
							}

						};

						AsyncTasks.doAsyncTask(
								getContext(),
								getContext().getString(
										R.string.dialog_loading_operation),
								callback, false);
					}
				});
		dlg.show();
	}
}
