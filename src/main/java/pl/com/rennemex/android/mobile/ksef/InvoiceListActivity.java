/*
 * Shows one class of invoices at a time (sale, purchase, other or authorized) in a swipeable list
 * for the chosen date range. From the list the user can accept or reject an invoice, edit its
 * notes, preview it, download invoices and mail them to the office. User actions start runnables
 * on getExecutor(), and the runnables report back through handler messages on the main looper. The
 * handler then starts the next step: XML becomes HTML and then a preview, and XMLs on board are
 * zipped, mailed and then marked as sent. invoiceClass chooses which list the shared
 * InvoiceListAdapter shows, and the title counts come from that adapter.
 */
package pl.com.rennemex.android.mobile.ksef;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Locale;

import pl.com.rennemex.android.Android;
import pl.com.rennemex.android.ListDividerItemDecoration;
import pl.com.rennemex.android.ViewUtils;
import pl.com.rennemex.android.mobile.ksef.adapter.InvoiceListAdapter;
import pl.com.rennemex.android.mobile.ksef.database.Database;
import pl.com.rennemex.android.mobile.ksef.database.DatabaseSchema;
import pl.com.rennemex.android.mobile.ksef.database.DownloadInvoiceXMLRunnable;
import pl.com.rennemex.android.mobile.ksef.database.DownloadInvoicesRunnable;
import pl.com.rennemex.android.mobile.ksef.database.DownloadUpdateXMLsRunnable;
import pl.com.rennemex.android.mobile.ksef.database.InvoiceDao;
import pl.com.rennemex.android.mobile.ksef.database.InvoiceDatastore;
import pl.com.rennemex.android.mobile.ksef.database.MarkSentToOfficeRunnable;
import pl.com.rennemex.android.mobile.ksef.database.SelectInvoicesRunnable;
import pl.com.rennemex.android.mobile.ksef.database.ZipXMLInRangeRunnable;
import pl.com.rennemex.android.mobile.ksef.databinding.DialogMessageBinding;
import pl.com.rennemex.android.mobile.ksef.databinding.InvoiceListBinding;
import pl.com.rennemex.android.mobile.ksef.databinding.ItemInvoiceNotesBinding;
import pl.com.rennemex.android.mobile.ksef.databinding.SetupDateRangeBinding;
import pl.com.rennemex.android.mobile.ksef.databinding.SetupKsefPasswordBinding;
import pl.com.rennemex.android.mobile.ksef.model.InvoiceModel;
import pl.com.rennemex.android.mobile.library.AppUtils;
import pl.com.rennemex.android.mobile.library.BaseAppCompatActivity;
import pl.com.rennemex.android.mobile.library.MyBaseRunnable;
import pl.com.rennemex.java.LibJava;

public class InvoiceListActivity extends BaseAppCompatActivity {

	private static final String TAG = "InvoiceListActivity";

	/**
	 * Class whose list the adapter shows. It starts at sale, only changeInvoiceList changes it,
	 * and it is applied again after a preview returns and on DatabaseRefreshed.
	 */
	private int invoiceClass = MainConstants.INVOICE_CLASS_SALE;
	private InvoiceListBinding binding;
	/**
	 * Bitmaps drawn behind a row while it is swiped right (touchSwipeIcon) or left
	 * (touchSwipeIconCounterWay); setupRecyclerView loads them once.
	 */
	private Bitmap touchSwipeIcon;
	private Bitmap touchSwipeIconCounterWay;
	/**
	 * Pixel gap between the row edge and the swipe icon, converted from 8dp in setupRecyclerView.
	 */
	private int touchSwipeShift;
	/**
	 * Activity result launchers must be registered before the activity is started, so both are
	 * created in the constructor and kept final.
	 */
	private final ActivityResultLauncher<Intent> emailLauncher;
	private final ActivityResultLauncher<Intent> invoicePreviewLauncher;
	private final Paint touchSwipePaint = new Paint();

	public InvoiceListActivity() {
		super();
		// The mail app's result code is ignored, so any return from it, sent or cancelled, runs
		// MarkSentToOfficeRunnable.
		emailLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			result -> getExecutor().execute(new MarkSentToOfficeRunnable(handler))
		);
		// When the preview returns, the current class list is swapped in again and the title is
		// recounted.
		invoicePreviewLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			result -> refreshInvoiceList(invoiceClass)
		);
	}

	/**
	 * Set to this in onCreate; the handler cases use it for toasts, intents, FileProvider URIs and
	 * the external files directory.
	 */
	public Context context;
	/**
	 * Bound to the main looper, so runnables on the executor can post results and every case below
	 * runs on the UI thread, where views may be touched.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(final Message msg) {
			// A message whose obj is not a String leaves text empty; in InvoicesXMLsZipped that
			// means the mail goes out without an attachment.
			String text = "";
			if (msg.obj instanceof String) {
				text = (String) msg.obj;
			}
			switch (msg.what) {
				// warning dialog
				case MainConstants.messageWarning:
					showDialog(
						getString(R.string.title_warning),
						pl.com.rennemex.android.mobile.library.R.drawable.outline_warning_24,
						text
					);
					break;
				// error dialog
				case MainConstants.messageException:
					showDialog(
						getString(R.string.title_error),
						pl.com.rennemex.android.mobile.library.R.drawable.outline_error_24,
						text
					);
					break;
				// refresh the current list
				case MainConstants.DatabaseRefreshed:
					refreshInvoiceList(invoiceClass);
					break;
				// reload all lists
				case MainConstants.DatabaseUpdated:
					resetListAdapter();
					break;
				// progress text update
				case MainConstants.messageProgress:
					binding.empty.setText(text);
					break;
				// zip the invoices before sending
				case MainConstants.InvoicesXMLsOnboard:
					zipInvoices();
					break;
				// send the letter by e-mail, optionally with the zip file attached
				case MainConstants.InvoicesXMLsZipped:
					// An empty letter content ends the step here: no mail intent is launched, so
					// MarkSentToOfficeRunnable never runs for this send.
					final String letterContent = InvoiceDatastore.getLetterContent(context);
					if (!letterContent.isEmpty()) {
						final Intent intent;
						// Here text is the zip file name inside the app's external files
						// directory. FileProvider turns it into a content URI, and the
						// read-permission flag lets the mail app open that URI.
						if (MainUtils.isXMLZipped() && !text.isEmpty()) {
							intent = new Intent(Intent.ACTION_SEND)
								.setType("application/zip")
								.putExtra(Intent.EXTRA_EMAIL, new String[]{MainUtils.getEmailAddress()})
								.putExtra(Intent.EXTRA_SUBJECT, MainUtils.getLetterSubject())
								.putExtra(
									Intent.EXTRA_TEXT,
									MainUtils.getLetterTemplate() + System.lineSeparator().repeat(2) + letterContent
								)
								.putExtra(
									Intent.EXTRA_STREAM,
									FileProvider.getUriForFile(
										context,
										getString(R.string.file_provider_authority),
										new File(context.getExternalFilesDir(null), text)
									)
								).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						} else {
							// ACTION_SENDTO with a bare mailto: URI limits the choice to mail
							// apps; this path carries no attachment.
							intent = new Intent(Intent.ACTION_SENDTO)
								.setData(Uri.parse("mailto:"))
								.putExtra(Intent.EXTRA_EMAIL, new String[]{MainUtils.getEmailAddress()})
								.putExtra(Intent.EXTRA_SUBJECT, MainUtils.getLetterSubject())
								.putExtra(
									Intent.EXTRA_TEXT,
									MainUtils.getLetterTemplate() + System.lineSeparator().repeat(2) + letterContent
								);
						}
						try {
							emailLauncher.launch(intent);
						} catch (ActivityNotFoundException e) {
							// No mail app: a toast tells why, and the invoices stay unsent.
							Toast.makeText(context, AppUtils.getExceptionMessage(e), Toast.LENGTH_SHORT).show();
						}
					}
					break;
				// HTML ready: open the preview
				case MainConstants.InvoiceHTMLReady:
					// Expects a two-element array of [ksefNumber, html]; any other payload only
					// restores the empty-text state and the title.
					if (msg.obj instanceof String[] data) {
						final String ksefNumber = data[0];
						final String html = data[1];
						if (ksefNumber != null && html != null) {
							invoicePreviewLauncher.launch(
								new Intent(context, InvoiceWebviewActivity.class)
									.putExtra("ksefNumber", ksefNumber)
									.putExtra("html", html)
							);
						}
					} else {
						refreshListAdapter();
					}
					break;
				// XML ready: convert it to HTML
				case MainConstants.InvoiceXMLReady:
					// Same layout as case InvoiceHTMLReady, with the XML at index 1. This is the middle
					// of the preview chain: requestInvoiceXML posts InvoiceXMLReady, the conversion
					// follows, and InvoiceHTMLReady opens the preview.
					if (msg.obj instanceof String[] data) {
						final String ksefNumber = data[0];
						final String xml = data[1];
						if (ksefNumber != null && xml != null) {
							convertXMLToHTML(ksefNumber, xml);
						}
					} else {
						refreshListAdapter();
					}
					break;
				default:
					super.handleMessage(msg);
					break;
			}
		}
	};

	@NonNull
	public InvoiceListBinding getBinding() {
		return binding;
	}

	/**
	 * Stores the dialog in the inherited dialog field. Because it cannot be cancelled, only the
	 * close button dismisses it, and that button swaps the progress text back for the empty-list
	 * state and updates the title.
	 */
	private void showDialog(final String title, final int icon, final String text) {
		final DialogMessageBinding dialogBinding = DialogMessageBinding.inflate(getLayoutInflater());
		dialogBinding.dialogMessage.setText(text);
		this.dialog = new AlertDialog.Builder(this, R.style.AppDialogTheme)
			.setTitle(title)
			.setIcon(icon)
			.setCancelable(false)
			.setView(dialogBinding.getRoot())
			.setNeutralButton(
				pl.com.rennemex.android.mobile.library.R.string.app_close,
				(d, which) -> refreshListAdapter()
			)
			.show();
	}

	private RecyclerView getListView() {
		return binding.recycler;
	}

	public InvoiceListAdapter getListAdapter() {
		return (InvoiceListAdapter) getListView().getAdapter();
	}

	/**
	 * Back and the Up button both end here and always report RESULT_OK.
	 */
	private void onMyBackPressed() {
		setResult(Activity.RESULT_OK);
		finish();
	}

	@NonNull
	private String listTitle() {
		String title = "";
		switch (invoiceClass) {
			case MainConstants.INVOICE_CLASS_SALE:
				title = getString(R.string.header_invoice_sale);
				break;
			case MainConstants.INVOICE_CLASS_PURCHASE:
				title = getString(R.string.header_invoice_purchase);
				break;
			case MainConstants.INVOICE_CLASS_OTHER:
				title = getString(R.string.header_invoice_other);
				break;
			case MainConstants.INVOICE_CLASS_AUTHORIZED:
				title = getString(R.string.header_invoice_authorized);
				break;
		}
		// The counter prefix is added only when an adapter exists and holds rows. For example, 10
		// rows with 3 accepted gives "[3/10] " before the header, and 10 rows with none accepted
		// gives "[10] ". An unknown class leaves the header empty.
		if (getListAdapter() != null) {
			final int size = getListAdapter().getItemCount();
			if (size != 0) {
				final int acceptedCount = getListAdapter().getAcceptedCount();
				if (acceptedCount > 0) {
					title = "[" + acceptedCount + "/" + size + "] " + title;
				} else {
					title = "[" + size + "] " + title;
				}
			}
		}
		return title;
	}

	private void updateActionBarTitle() {
		final String title = listTitle();
		final ActionBar actionBar = getSupportActionBar();
		// Without an action bar only the window title is set; the "from : to" date-range subtitle
		// needs the action bar.
		if (actionBar == null) {
			setTitle(title);
		} else {
			actionBar.setTitle(title);
			actionBar.setSubtitle(String.format("%s : %s", MainUtils.getInvoiceDateFrom(), MainUtils.getInvoiceDateTo()));
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// The order matters: the back callback and menu provider come first, then the binding is
		// inflated. The recycler is set up before resetListAdapter, because the reset attaches the
		// adapter to that recycler and writes to binding.empty.
		super.onCreate(savedInstanceState);
		context = this;
		getOnBackPressedDispatcher().addCallback(
			this,
			new OnBackPressedCallback(true) {
				@Override
				public void handleOnBackPressed() {
					onMyBackPressed();
				}
			}
		);
		addMenuProvider(
			new MenuProvider() {

				@Override
				public void onCreateMenu(@NonNull final Menu menu, @NonNull final MenuInflater menuInflater) {
					getMenuInflater().inflate(R.menu.invoice_list_menu, menu);
				}

				@Override
				public boolean onMenuItemSelected(@NonNull final MenuItem menuItem) {
					if (menuItem.getItemId() == R.id.list_previous) {
						// The previous and next items step through the four invoice classes in a
						// ring; the other items start download, date range and send flows.
						changeInvoiceList(false);
					} else if (menuItem.getItemId() == R.id.list_next) {
						changeInvoiceList(true);
					} else if (menuItem.getItemId() == R.id.action_download_ksef) {
						ksefDownload();
					} else if (menuItem.getItemId() == R.id.action_date_range) {
						changeDateRange();
					} else if (menuItem.getItemId() == R.id.list_send) {
						sendToOffice();
					} else {
						return false;
					}
					return true;
				}
			}
		);
		binding = InvoiceListBinding.inflate(getLayoutInflater());
		ViewUtils.applyEdgeToEdgeToView(binding.getRoot());
		setContentView(binding.getRoot());
		setupRecyclerView();
		resetListAdapter();
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull final MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onMyBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void setupRecyclerView() {
		touchSwipeIcon = Android.getBitmapFromDrawable(ContextCompat.getDrawable(this, R.drawable.outline_approval_delegation_24), 2);
		touchSwipeIconCounterWay = Android.getBitmapFromDrawable(ContextCompat.getDrawable(this, R.drawable.outline_approval_delegation_off_24), 2);
		touchSwipeShift = Android.dp2px(this, 8F);
		// Vertical list with one divider decoration; the swipe helper is attached last.
		getListView().setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		getListView().addItemDecoration(new ListDividerItemDecoration(this, 1));
		final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(
			new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
				@Override
				public boolean onMove(@NonNull final RecyclerView recyclerView, @NonNull final RecyclerView.ViewHolder viewHolder, @NonNull final RecyclerView.ViewHolder target) {
					return false;
				}

				@Override
				public void onSwiped(@NonNull final RecyclerView.ViewHolder viewHolder, final int direction) {
					onSwipe(direction, viewHolder.getAbsoluteAdapterPosition());
				}

				@Override
				public void onChildDraw(
					@NonNull final Canvas c,
					@NonNull final RecyclerView recyclerView,
					@NonNull final RecyclerView.ViewHolder viewHolder,
					final float dX,
					final float dY,
					final int actionState,
					final boolean isCurrentlyActive
				) {
					// Background and icon are drawn only while the finger is actively swiping a
					// moved row; after release only the default row translation runs.
					if (touchSwipeIcon != null && isCurrentlyActive && actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX != 0F) {
						final View itemView = viewHolder.itemView;
						final float itemTop = itemView.getTop();
						final float itemBottom = itemView.getBottom();
						final float left = itemView.getLeft();
						final float right = itemView.getRight();
						// Centres the icon vertically. For a row from 100 to 200 px with a 48 px
						// icon, top = 100 + (100 - 48) * 0.5 = 126.
						final float top = itemTop + (itemBottom - itemTop - touchSwipeIcon.getHeight()) * 0.5F;
						if (dX > 0F) {
							// Fills only the strip the row has uncovered, from the left edge to
							// the current offset dX.
							c.drawRect(left, itemTop, left + dX, itemBottom, touchSwipePaint);
							if (touchSwipeIcon != null) {
								c.drawBitmap(touchSwipeIcon, touchSwipeShift + left, top, touchSwipePaint);
							}
						} else {
							c.drawRect(right + dX, itemTop, right, itemBottom, touchSwipePaint);
							if (touchSwipeIconCounterWay != null) {
								// Places the icon touchSwipeShift pixels in from the right edge,
								// so its right side sits at right - touchSwipeShift.
								c.drawBitmap(touchSwipeIconCounterWay, right - touchSwipeShift - touchSwipeIconCounterWay.getWidth(), top, touchSwipePaint);
							}
						}
					}
					// Still needed after the custom drawing, because super moves the row view by
					// dX.
					super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
				}
			}
		);
		itemTouchHelper.attachToRecyclerView(getListView());
	}

	private void onSwipe(final int direction, final int position) {
		if (getListAdapter() != null) {
			// The in-memory item changes first, so the row and the title update at once while the
			// database write runs in the background.
			final InvoiceModel item = getListAdapter().getListItem(position);
			if (item != null) {
				// left swipe sets status -1, right swipe resets it to 0
				item.setStatus(direction == ItemTouchHelper.LEFT ? InvoiceModel.REJECTED : InvoiceModel.ACCEPTED);
				// Rebinding the changed row makes it slide back into the list instead of staying
				// swiped off screen.
				getListAdapter().notifyItemChanged(position);
				// The status write runs off the UI thread, keyed by KSeF number; it is given a
				// null handler, so it sends no reply message.
				getExecutor().execute(
					new MyBaseRunnable(null) {
						@Override
						public void run() {
							super.run();
							InvoiceDao.updateStatus(
								Database.getWritable(),
								item.getStatus(),
								item.getKsefNumber()
							);
						}
					}
				);
				// The accepted count in the title may change with the status, so it is recounted
				// here.
				updateActionBarTitle();
			}
		}
	}

	/**
	 * Long-press handler passed to the adapter in resetListAdapter; it opens the item menu for
	 * notes or preview.
	 */
	private void onLongClick(final View view, final int position) {
		final InvoiceModel item = getListAdapter().getListItem(position);
		if (item != null) {
			final PopupMenu popupMenu = Android.getPopupMenu(R.menu.invoice_list_item_menu, view);
			popupMenu.setOnMenuItemClickListener(
				menuItem -> {
					if (menuItem.getItemId() == R.id.action_invoice_notes) {
						final ItemInvoiceNotesBinding notesBinding = ItemInvoiceNotesBinding.inflate(getLayoutInflater());
						notesBinding.invoiceNotes.setText(item.getNotes());
						// On save, the notes are set on the item and its row redraws, then they
						// are written to the database by KSeF number off the UI thread.
						this.dialog = new AlertDialog.Builder(this, R.style.AppDialogTheme)
							.setTitle(getString(R.string.header_invoice) + ": " + item.getMetadata().invoiceNumber())
							.setIcon(R.drawable.outline_edit_note_24)
							.setView(notesBinding.getRoot())
							.setPositiveButton(
								pl.com.rennemex.android.mobile.library.R.string.app_save,
								(d, which) -> {
									final String text = AppUtils.getText(notesBinding.invoiceNotes.getText());
									item.setNotes(text);
									getListAdapter().notifyItemChanged(position);
									getExecutor().execute(
										new MyBaseRunnable(null) {
											@Override
											public void run() {
												super.run();
												InvoiceDao.updateNotes(
													Database.getWritable(),
													item.getNotes(),
													item.getKsefNumber()
												);
											}
										}
									);
								}
							)
							.create();
						dialog.show();
						return true;
					}
					if (menuItem.getItemId() == R.id.action_invoice_preview) {
						// First step of the preview chain; the handler cases InvoiceXMLReady and
						// InvoiceHTMLReady carry it on.
						requestInvoiceXML(item.getMetadata().ksefNumber());
						return true;
					}
					return false;
				}
			);
			popupMenu.show();
		}
	}

	private void setupDateView(@NonNull final SetupDateRangeBinding dateRangeBinding, @NonNull final TextView dateTextView) {
		// Parsed once from the field's text when the dialog is built; every later pick for this
		// field reuses and changes this same Calendar.
		final Calendar calendar = LibJava.asCalendar(dateTextView.getText().toString());
		dateTextView.setOnClickListener(
			view -> {
				new DatePickerDialog(
					dateRangeBinding.getRoot().getContext(),
					(dateRangePicker, selectedYear, selectedMonth, selectedDayOfMonth) -> {
						calendar.set(Calendar.YEAR, selectedYear);
						calendar.set(Calendar.MONTH, selectedMonth);
						calendar.set(Calendar.DAY_OF_MONTH, selectedDayOfMonth);
						final String oldDate = dateTextView.getText().toString();
						final String dateFormat = LibJava.DATE_FORMAT;
						final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat, Locale.ROOT);
						dateTextView.setText(simpleDateFormat.format(calendar.getTime()));
						// A pick that would make the range invalid is undone by restoring the
						// previous text.
						if (!isDateRangeValid(dateRangeBinding)) {
							dateTextView.setText(oldDate);
						}
					},
					calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH)
				).show();
			}
		);
	}

	private boolean isDateRangeValid(@NonNull final SetupDateRangeBinding dateRangeBinding) {
		// LocalDate.parse expects ISO yyyy-MM-dd text and throws DateTimeParseException for
		// anything else.
		return MainUtils.isDateRangeValid(
			LocalDate.parse(dateRangeBinding.dateFrom.getText().toString()),
			LocalDate.parse(dateRangeBinding.dateTo.getText().toString())
		);
	}

	private void changeDateRange() {
		final SetupDateRangeBinding dateRangeBinding = SetupDateRangeBinding.inflate(getLayoutInflater());
		dateRangeBinding.dateFrom.setText(MainUtils.getInvoiceDateFrom());
		setupDateView(dateRangeBinding, dateRangeBinding.dateFrom);
		dateRangeBinding.dateTo.setText(MainUtils.getInvoiceDateTo());
		setupDateView(dateRangeBinding, dateRangeBinding.dateTo);
		// The save button gets a null listener here and its real listener after show(), so an
		// invalid range does not close the dialog.
		dialog = new AlertDialog.Builder(this, R.style.AppDialogTheme)
			.setTitle(getString(R.string.action_date_range))
			.setIcon(R.drawable.outline_edit_note_24)
			.setView(dateRangeBinding.getRoot())
			.setPositiveButton(pl.com.rennemex.android.mobile.library.R.string.app_save, null)
			.create();
		dialog.show();
		// getButton returns the button only after show(), which is why this comes after
		// dialog.show().
		final Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		button.setOnClickListener(
			v -> {
				// A valid range is saved and all lists reload, since each class list depends on
				// the date range.
				if (isDateRangeValid(dateRangeBinding)) {
					MainUtils.setInvoiceDateFrom(dateRangeBinding.dateFrom.getText().toString());
					MainUtils.setInvoiceDateTo(dateRangeBinding.dateTo.getText().toString());
					dialog.dismiss();
					resetListAdapter();
				} else {
					Toast.makeText(context, R.string.date_range_error, Toast.LENGTH_SHORT).show();
				}
			}
		);
	}

	private void changeInvoiceList(final boolean next) {
		// cycles through the invoice classes 1..4
		switch (invoiceClass) {
			case MainConstants.INVOICE_CLASS_SALE:
				invoiceClass = next ? MainConstants.INVOICE_CLASS_PURCHASE : MainConstants.INVOICE_CLASS_AUTHORIZED;
				break;
			case MainConstants.INVOICE_CLASS_PURCHASE:
				invoiceClass = next ? MainConstants.INVOICE_CLASS_OTHER : MainConstants.INVOICE_CLASS_SALE;
				break;
			case MainConstants.INVOICE_CLASS_OTHER:
				invoiceClass = next ? MainConstants.INVOICE_CLASS_AUTHORIZED : MainConstants.INVOICE_CLASS_PURCHASE;
				break;
			case MainConstants.INVOICE_CLASS_AUTHORIZED:
				invoiceClass = next ? MainConstants.INVOICE_CLASS_SALE : MainConstants.INVOICE_CLASS_OTHER;
				break;
			// An unknown class value stays unchanged, but the list is still refreshed.
			default:
				break;
		}
		refreshInvoiceList(invoiceClass);
	}

	private void refreshListAdapter() {
		// Needs an adapter to be attached already; every caller runs after resetListAdapter in
		// onCreate has created it.
		final int size = getListAdapter().getItemCount();
		binding.empty.setText(R.string.empty_list);
		// The empty-list text is shown only when the current class has no rows; this also replaces
		// any progress text.
		binding.empty.setVisibility(size > 0 ? View.GONE : View.VISIBLE);
		updateActionBarTitle();
	}

	private void startProgressMessage() {
		binding.empty.setVisibility(View.VISIBLE);
		binding.empty.setText(getString(R.string.empty_in_progress));
	}

	private void resetListAdapter() {
		// The adapter is created only on the first call, with onLongClick as its long-press
		// handler; later calls reuse it.
		if (getListAdapter() == null) {
			getListView().setAdapter(
				new InvoiceListAdapter(this::onLongClick)
			);
		}
		startProgressMessage();
		// The adapter and the datastore class lists are cleared before SelectInvoicesRunnable
		// loads them again. DatabaseUpdated also leads here.
		getListAdapter().clearAdapterList();
		InvoiceDatastore.resetInvoiceClassLists();
		getExecutor().execute(new SelectInvoicesRunnable(handler));
	}

	private void ksefDownload() {
		final LocalDate passwordDate = MainUtils.getPrivateKeyPasswordDate();
		// A password that is not remembered expires after its day. For example, if it was entered
		// yesterday, it is cleared and asked for again. If the date is null or today, the download
		// starts at once.
		if (
			!MainUtils.isRememberPrivateKeyPassword() &&
				passwordDate != null && !passwordDate.equals(LocalDate.now())) {
			MainUtils.setPrivateKeyPassword(null);
			passwordRequest();
		} else {
			startProgressMessage();
			getExecutor().execute(new DownloadInvoicesRunnable(handler));
		}
	}

	private void refreshInvoiceList(final int invoiceClass) {
		startProgressMessage();
		// The swap happens in the adapter straight away, so the progress text set just before is
		// replaced at once by refreshListAdapter.
		getListAdapter().swapInvoiceClassTo(invoiceClass);
		refreshListAdapter();
	}

	private void convertXMLToHTML(final String ksefNumber, final String xml) {
		startProgressMessage();
		getExecutor().execute(
			new XMLToHTMLRunnable(
				ksefNumber,
				xml,
				handler
			)
		);
	}

	/**
	 * Looks up the stored XML off the UI thread; the preview opens later through handler messages.
	 */
	private void requestInvoiceXML(@NonNull final String ksefNumber) {
		startProgressMessage();
		getExecutor().execute(
			new MyBaseRunnable(handler) {
				@Override
				public void run() {
					super.run();
					try (
						Cursor cursor = Database.getReadable().rawQuery(
							DatabaseSchema.selectByKSeFNumber,
							new String[]{ksefNumber}
						)
					) {
						// When no row matches the number, no message is posted.
						if (cursor.moveToFirst()) {
							final String xml = cursor.getString(cursor.getColumnIndexOrThrow("xml"));
							// A missing or empty XML is downloaded by queuing
							// DownloadInvoiceXMLRunnable on the same executor with this activity's
							// handler.
							if (xml == null || xml.isEmpty()) {
								InvoiceListActivity.this.getExecutor().execute(new DownloadInvoiceXMLRunnable(ksefNumber, InvoiceListActivity.this.handler));
							} else {
								// Posts [ksefNumber, xml] so the handler can start the HTML
								// conversion.
								sendMessage(MainConstants.InvoiceXMLReady, new String[]{ksefNumber, xml});
							}
						}
					}
				}
			}
		);
	}

	private void sendToOffice() {
		// Starts the send chain: DownloadUpdateXMLsRunnable, then InvoicesXMLsOnboard runs
		// zipInvoices, InvoicesXMLsZipped opens the mail intent, and the mail result marks the
		// invoices sent.
		startProgressMessage();
		getExecutor().execute(new DownloadUpdateXMLsRunnable(this, handler));
	}

	private void zipInvoices() {
		startProgressMessage();
		// On completion the zip runnable is expected to post InvoicesXMLsZipped with the zip file
		// name, which the handler attaches to the mail.
		getExecutor().execute(new ZipXMLInRangeRunnable(handler));
	}

	private void passwordRequest() {
		final SetupKsefPasswordBinding passwordBinding = SetupKsefPasswordBinding.inflate(getLayoutInflater());
		passwordBinding.privateKeyPrompt.setVisibility(View.VISIBLE);
		passwordBinding.privateKey.setText(null);
		// Focusing the field clears the error left by an earlier empty save.
		passwordBinding.privateKey.setOnFocusChangeListener(
			(v, hasFocus) -> {
				if (hasFocus) {
					passwordBinding.privateKeyLayout.setError(null);
				}
			}
		);
		// As in changeDateRange, the save listener is set after show(), so an empty password keeps
		// the dialog open; cancel just closes it.
		dialog = new AlertDialog.Builder(this, R.style.AppDialogTheme)
			.setTitle(getString(R.string.action_download_ksef))
			.setIcon(R.drawable.outline_passkey_24)
			.setCancelable(true)
			.setView(passwordBinding.getRoot())
			.setPositiveButton(pl.com.rennemex.android.mobile.library.R.string.app_save, null)
			.setNeutralButton(pl.com.rennemex.android.mobile.library.R.string.app_cancel, null)
			.create();
		dialog.show();
		final Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		button.setOnClickListener(
			v -> {
				passwordBinding.privateKeyLayout.setError(null);
				final String text = AppUtils.getText(passwordBinding.privateKey.getText());
				// Empty input shows an error, drops focus and hides the keyboard, and the dialog
				// stays open.
				if (text.isEmpty()) {
					passwordBinding.privateKeyLayout.setError(getString(R.string.ksef_private_key_no_password));
					passwordBinding.privateKey.clearFocus();
					Android.hideSoftKeyboard(passwordBinding.privateKey);
					return;
				}
				MainUtils.setPrivateKeyPassword(text);
				// A remembered password keeps no date. Otherwise today's date is saved, so
				// ksefDownload asks again on a later day.
				if (passwordBinding.rememberPassword.isChecked()) {
					MainUtils.setRememberPrivateKeyPassword(true);
					MainUtils.setPrivateKeyPasswordDate(null);
				} else {
					MainUtils.setRememberPrivateKeyPassword(false);
					MainUtils.setPrivateKeyPasswordDate(LocalDate.now());
				}
				dialog.dismiss();
				startProgressMessage();
				// Same download that ksefDownload starts directly once a valid password is
				// available.
				getExecutor().execute(new DownloadInvoicesRunnable(handler));
			}
		);
	}
}
