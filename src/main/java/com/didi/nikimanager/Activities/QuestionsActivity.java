/*
 * Shows one parent's questions, stored in Firebase Realtime Database under
 * "<parentKey>/questions", in a RecyclerView fed by a FirebaseRecyclerAdapter, and opens an editor
 * activity picked by each question's type. Deleting a question shifts every later question's NJ
 * down by one and re-reads its barcode from the barcodes map, which is loaded once from the
 * "Barcodes" node in onCreate. New questions come from the editor activities or from an xlsx file
 * picked through the system file chooser, read with Apache POI, and pushed row by row through
 * addQuestion. The adapter's item count serves as the current number of questions, both for the
 * 30-question limit and as the starting NJ for imported rows.
 */
package com.didi.nikimanager.Activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.didi.nikimanager.Models.Question;
import com.didi.nikimanager.R;
import com.didi.nikimanager.Utils.App;
import com.didi.nikimanager.Utils.ReposetoriesDialog;
import com.didi.nikimanager.Utils.SharedPref;
import com.didi.nikimanager.ViewHolders.QuestionsActivityViewHolder;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class QuestionsActivity extends BaseActivity {

    private static final String TAG = "QuestionsActivity";
    private TextView noQuestions;
    /**
     * Maps an NJ string such as "4" to its barcode value; both deletion renumbering and import
     * look barcodes up by NJ. It is filled asynchronously in onCreate, so a lookup made before
     * that read returns null.
     */
    private HashMap<String, String> barcodes = new HashMap<>();
    /**
     * Matched in onActivityResult to recognise the return from the xlsx picker.
     */
    private static final int PICKFILE_REQUEST_CODE = 1;

    /**
     * Points at "<parentKey>/questions" and is shared by the adapter query, the empty-list
     * listener and the delete-all action.
     */
    private DatabaseReference mQuestionsReference;
    private FirebaseRecyclerAdapter<Question, QuestionsActivityViewHolder> mAdapter;
    private RecyclerView mRecycler;
    private LinearLayoutManager mManager;
    /**
     * Read once when the activity object is constructed, so every database path built here uses
     * the parent key current at that moment.
     */
    private String parentKey= App.getParentKey();
    /**
     * Kept in a field so that onDestroy can detach the same instance that onCreate attached.
     */
    private ValueEventListener questionsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // While this screen is showing, the hardware volume keys adjust the media stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setContentView(R.layout.activity_questions);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setTitle(SharedPref.getString("parentName","ניקי") +": שאלות");
        // Stays up until the first questions snapshot arrives or the first row is bound; either
        // path hides it.
        showProgressDialog();
        // Initialize Database
        mQuestionsReference = FirebaseDatabase.getInstance().getReference().child(parentKey+"/questions");
        DatabaseReference mBarcodesReference = FirebaseDatabase.getInstance().getReference().child("Barcodes");
        // One-time read: later changes to "Barcodes" are not picked up, and on cancellation the
        // map simply stays empty.
        mBarcodesReference.addListenerForSingleValueEvent(new ValueEventListener() {
                                                              @Override
                                                              public void onDataChange(DataSnapshot dataSnapshot) {
                                                                  for (DataSnapshot snap : dataSnapshot.getChildren()) {
                                                                      // The key is the child key and the value is stored
                                                                      // through toString, so numeric barcodes become
                                                                      // strings.
                                                                      barcodes.put(snap.getKey(), snap.getValue().toString());
                                                                  }
                                                              }

                                                              @Override
                                                              public void onCancelled(final DatabaseError databaseError) {

                                                              }
                                                          }

        );

            // Initialize Views
        noQuestions = findViewById(R.id.noquestions);

        // Initialize recycler
        mManager = new LinearLayoutManager(this);


        mRecycler = (RecyclerView) findViewById(R.id.recycler_questions);
        mRecycler.setLayoutManager(mManager);
        // Row size does not depend on the adapter's contents, which lets RecyclerView skip
        // re-measuring when items change.
        mRecycler.setHasFixedSize(true);
        //Listener
        questionsListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                hideProgressDialog();
                // A questions node with no children does not exist in the snapshot, so an empty
                // list shows the noQuestions label.
                if (dataSnapshot.exists())
                    noQuestions.setVisibility(View.GONE);
                else
                    noQuestions.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        // This listener only toggles the empty label and the progress dialog; the adapter keeps
        // its own subscription to the same reference.
        mQuestionsReference.addValueEventListener(questionsListener);
        initAdapter();
    }

    private void initAdapter() {

        // With the activity as lifecycle owner, FirebaseUI starts listening on onStart and stops
        // on onStop, so no manual startListening/stopListening calls are needed.
        FirebaseRecyclerOptions<Question> options =
                new FirebaseRecyclerOptions.Builder<Question>()
                        .setQuery(mQuestionsReference, Question.class)
                        .setLifecycleOwner(this)
                        .build();
        mAdapter = new FirebaseRecyclerAdapter<Question, QuestionsActivityViewHolder>(options) {
            @Override
            public QuestionsActivityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // attachToRoot is false because RecyclerView attaches the row view itself.
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_questioneditor, parent, false);
                return new QuestionsActivityViewHolder(view);
            }

            @Override
            protected void onBindViewHolder(final QuestionsActivityViewHolder viewHolder, int position, @NonNull Question model) {
                // The database reference behind this row; its key identifies the question for the
                // editor, and the reference itself is used for deletion.
                final DatabaseReference questionRef = getRef(position);
                hideProgressDialog();

                final String questionKey = questionRef.getKey();
                // Set click listener for each question activity view holder event
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent;
                        // Type 1 opens the four-option editor, 2 the details editor and 3 the
                        // mission editor; any other value falls back to the four-option editor.
                        switch(model.getType()) {
                            case 1:
                                intent = new Intent(QuestionsActivity.this, Question_4optionsEditor.class);
                                break;
                            case 2:
                                intent = new Intent(QuestionsActivity.this, Question_DetailsEditor.class);
                                break;
                            case 3:
                                intent = new Intent(QuestionsActivity.this, Question_MissionEditor.class);
                                break;
                            default:
                                intent = new Intent(QuestionsActivity.this, Question_4optionsEditor.class);
                        }
                        // The editors receive the question's key and its current field values as
                        // extras instead of reading them from the database.
                        intent.putExtra("questionKey", questionKey);
                        intent.putExtra("ansA", model.getAnsA());
                        intent.putExtra("ansB", model.getAnsB());
                        intent.putExtra("ansC", model.getAnsC());
                        intent.putExtra("ansD", model.getAnsD());
                        intent.putExtra("Correct", model.getCorrect());
                        intent.putExtra("NJ", model.getNJ());
                        intent.putExtra("riddle", model.getRiddle());
                        intent.putExtra("Question", model.getQuestion());
                        startActivity(intent);
                    }
                });

                // Bind Question to ViewHolder, setting OnClickListener for the Delete buttons
                viewHolder.bindToPost(model, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Confirmation is required because a deletion also renumbers every later
                        // question.
                        new AlertDialog.Builder(QuestionsActivity.this, R.style.DialogStyle)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle("מחיקת שאלה")
                                .setMessage("כל הנ.צ הבאים יועברו נ.צ אחד אחורה")
                                .setPositiveButton("כן", new DialogInterface.OnClickListener(){

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Writing null removes the question node; the adapter then
                                        // drops the row when the change arrives.
                                        questionRef.setValue(null);
                                        // NJ is stored as a string, so it is parsed here before
                                        // being used as the threshold for renumbering.
                                        moveQuestionsBack(Integer.valueOf(model.getNJ()));
                                    }
                                })
                                .setNegativeButton("לא",null)
                                .show();

                    }

                });


            }
        };
        mRecycler.setAdapter(mAdapter);

    }

    /**
     * Reads all questions once and lowers by one the NJ of each question whose NJ is greater than
     * nj, then rewrites that question's barcode from the barcodes map. For example, after deleting
     * NJ 3, a question at "5" becomes "4" and gets barcodes.get("4").
     */
    private void  moveQuestionsBack(final int nj) {
        DatabaseReference mQuestionsReference = FirebaseDatabase.getInstance().getReference().child(parentKey+"/questions");
        ValueEventListener questionsListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot snap : dataSnapshot.getChildren()) {
                    if (Integer.valueOf(snap.child("NJ").getValue().toString()) > nj) {
                        // NJ is written back as a string to match how addQuestion stores it.
                        snap.child("NJ").getRef().setValue(String.valueOf(Integer.valueOf(snap.child("NJ").getValue().toString()) - 1));
                        // The snapshot still holds the value from before the write above, so
                        // reading NJ here again and subtracting 1 gives the new NJ, which is the
                        // key used for the barcode.
                        snap.child("barcode").getRef().setValue(barcodes.get(String.valueOf(Integer.valueOf(snap.child("NJ").getValue().toString()) - 1)));
                    }
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        mQuestionsReference.addListenerForSingleValueEvent(questionsListener);
    }

    public void newQuestion(View view) {
        // The limit is taken from the rows the adapter currently holds; while mAdapter is still
        // null, no limit is applied.
        if (mAdapter != null && mAdapter.getItemCount() >= 30) {
            Toast.makeText(this, "מקסימום 30 שאלות.. מצטערים", Toast.LENGTH_SHORT).show();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("סוג שאלה");
        // The item positions 0 to 3 correspond to the cases of the switch below, with the last
        // item starting the Excel import.
        builder.setItems(new CharSequence[]
                        {"שאלה אמריקאית", "דף מידע", "משימה", "טען קובץ אקסל"},
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent;
                        switch (which) {
                            case 0:
                                intent = new Intent(QuestionsActivity.this, Question_4optionsEditor.class);
                                // "-1" is sent in place of a database key, because a new question
                                // has no key yet.
                                intent.putExtra("questionKey", "-1");
                                startActivity(intent);
                                break;
                            case 1:
                                intent = new Intent(QuestionsActivity.this, Question_DetailsEditor.class);
                                intent.putExtra("questionKey", "-1");
                                startActivity(intent);
                                break;
                            case 2:
                                intent = new Intent(QuestionsActivity.this, Question_MissionEditor.class);
                                intent.putExtra("questionKey", "-1");
                                startActivity(intent);
                                break;

                            // Import questions from an Excel file
                            case 3:
                                // readExcelData opens the picked file through a filesystem path,
                                // so storage permission is requested here before the picker is
                                // launched.
                                checkFilePermissions();

                                Intent chooseFile;
                                chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
                                // Limits the picker to xlsx documents, which is the only format
                                // XSSFWorkbook reads.
                                chooseFile.setType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                                // The chosen file comes back in onActivityResult under
                                // PICKFILE_REQUEST_CODE.
                                startActivityForResult(chooseFile, PICKFILE_REQUEST_CODE);
                                break;
                        }
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }

    public void removeQuestions(View view) {

        // Two confirmation dialogs in a row stand between the button and the deletion of every
        // question.
        new AlertDialog.Builder(this, R.style.DialogStyle)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("מחיקת כל השאלות")
                .setMessage("למחוק את כל השאלות?")
                .setPositiveButton("כן", new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new AlertDialog.Builder(QuestionsActivity.this, R.style.DialogStyle)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setTitle("מחיקת כל השאלות")
                                .setMessage("אין דרך חזרה")
                                .setPositiveButton("כן", new DialogInterface.OnClickListener(){

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Removing the whole questions node empties the list, and
                                        // the questions listener then shows the noQuestions label.
                                        mQuestionsReference.setValue(null);
                                    }
                                })
                                .setNegativeButton("לא",null)
                                .show();

                    }
                })
                .setNegativeButton("לא",null)
                .show();

    }

    private void checkFilePermissions() {
        if (Build.VERSION.SDK_INT >= 23) {
            // checkSelfPermission returns 0 when a permission is granted and -1 when it is denied,
            // so the sum is non-zero whenever at least one of the two is missing.
            int permissionCheck = this.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissionCheck += this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permissionCheck != 0) {
                // Both permissions are requested together; the result arrives asynchronously and
                // does not block the caller.
                this.requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1001); //Any number
            }
        } else {
            Log.d(TAG, "checkBTPermissions: No need to check permissions. SDK version < LOLLIPOP.");
        }
    }
    @Override
    protected void onResume() {
        // Forces the rows to rebind on return from an editor, which also runs the bind-time
        // hideProgressDialog again.
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the empty-label listener needs manual removal here; the adapter is stopped through
        // its lifecycle owner.
        mQuestionsReference.removeEventListener(questionsListener);
    }

    /**
     * Builds one question as a map of fields and writes it under a freshly pushed key;
     * readExcelData calls it once for each imported row.
     */
    private void addQuestion(String ansA, String ansB, String ansC, String ansD, String NJ,
                             String riddle, String correct, String questionTitle, int type) {
        // Create new question and push into the database
        DatabaseReference mQuestionsReference = FirebaseDatabase.getInstance().getReference().child(parentKey+"/questions");
        // push() only generates a new unique, time-ordered key on the client; nothing is written
        // until updateChildren below.
        String questionKey = mQuestionsReference.push().getKey();
        HashMap<String, Object> question = new HashMap();
        question.put("ansA",ansA);
        question.put("ansB",ansB);
        question.put("ansC",ansC);
        question.put("ansD",ansD);
        question.put("NJ",NJ);
        // An empty riddle is stored as null, and a null value in updateChildren leaves no riddle
        // child at all.
        if (!TextUtils.isEmpty(riddle))
            question.put("riddle",riddle);
        else
            question.put("riddle",null);
        question.put("correct",correct);
        question.put("question",questionTitle);
        // type is stored as a number, while NJ stays a string, which is what the barcodes lookup
        // and moveQuestionsBack expect.
        question.put("type",type);
        question.put("barcode",barcodes.get(NJ));
        // Each call reports its own result, so importing ten rows shows ten toasts.
        mQuestionsReference.child(questionKey).updateChildren(question)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (!task.isSuccessful()) {
                            Toast.makeText(QuestionsActivity.this, "השאלה לא נשמרה", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Toast.makeText(QuestionsActivity.this, "השאלה נשמרה בהצלחה!", Toast.LENGTH_SHORT).show();
                    }
                });
    }


    public void newRepository(View view) {

        // Opens the ReposetoriesDialog activity without passing any extras.
        Intent intent = new Intent(this, ReposetoriesDialog.class);
        startActivity(intent);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle("Sample menu");
        menu.add(0, 0, 0, R.string.mangeTitle);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu info is cast to the expandable-list form, so this handler expects a menu opened
        // from an ExpandableListView.
        ExpandableListView.ExpandableListContextMenuInfo info =
                (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();

        String title = ((TextView) info.targetView).getText().toString();

        // The packed position encodes whether a group or a child was long-pressed, along with its
        // group and child indexes.
        int type = ExpandableListView.getPackedPositionType(info.packedPosition);
        if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
            int childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);
            Toast.makeText(this, title + ": Child " + childPos + " clicked in group " + groupPos,
                    Toast.LENGTH_SHORT).show();
            return true;
        } else if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
            int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
            Toast.makeText(this, title + ": Group " + groupPos + " clicked", Toast.LENGTH_SHORT).show();
            return true;
        }

        // false lets other handlers process menu items that are neither a group nor a child.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case (PICKFILE_REQUEST_CODE): {
                // A cancelled picker returns a result code other than RESULT_OK, so nothing is
                // read.
                if (resultCode == RESULT_OK) {
                    Uri filePath = data.getData();
                    readExcelData(filePath);
                }
                break;
            }
        }
    }
    private void readExcelData(Uri _uri) {
        Log.d(TAG, "readExcelData: Reading Excel File.");

        // declare a string which will hold the file destination
        String dest = "";
        Log.d("", "URI = " + _uri); // uri gives me the file reference url
        // A content URI does not hold a file path itself, so the MediaStore DATA column is queried
        // to get the absolute path on storage.
        if (_uri != null && "content".equals(_uri.getScheme())) {
            Cursor cursor = this.getContentResolver().query(_uri, new String[] {android.provider.MediaStore.Files.FileColumns.DATA}, null, null, null);
            // No cursor, no row or no path leaves dest empty, and opening it fails below.
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null)
                dest = cursor.getString(0); // absolute file path, e.g. /storage/sdcard.../anyfilename.xlsx
            if (cursor != null)
                cursor.close();
        } else {
            // For a file URI the path is already part of the URI.
            dest = _uri.getPath();
        }

        File inputFile = new File(dest);

        // Both resources are closed when the block exits, including when an exception is thrown.
        try (InputStream inputStream = new FileInputStream(inputFile);
             XSSFWorkbook workbook = new XSSFWorkbook(inputStream)) {
            // Only the first sheet is imported.
            XSSFSheet sheet = workbook.getSheetAt(0);
            // This counts up to the last row, blank rows included. Row 0 is skipped as the header.
            int rowsCount = sheet.getLastRowNum() + 1;
            // The evaluator lets formula cells yield their computed values rather than the formula
            // text.
            FormulaEvaluator formulaEvaluator = workbook.getCreationHelper().createFormulaEvaluator();

            // Numbering continues after the questions already shown: with 3 rows in the list, the
            // first imported row gets NJ "4", the next "5", and so on.
            int saved = 0;
            if(mAdapter!=null)
                saved = mAdapter.getItemCount();

            // Row 0 is the header; column 5 holds the index of the column with the correct answer
            for (int r = 1; r < rowsCount; r++) {

                Row row = sheet.getRow(r);
                // A blank row, or one without the correct-answer column or the type, is skipped and
                // takes no NJ.
                if (getCellAsString(row, 5, formulaEvaluator).isEmpty() || getCellAsString(row, 8, formulaEvaluator).isEmpty())
                    continue;

              // Columns map as follows: 0 holds the question, 1 to 4 the answers, 7 the riddle and
              // 8 the type. The correct answer is the text of the column whose index is written in
              // column 5, so "3.0" selects column 3, the fourth answer. A type cell read as "2.0"
              // becomes 2.
              addQuestion(getCellAsString(row, 1, formulaEvaluator),
                      getCellAsString(row, 2, formulaEvaluator),
                      getCellAsString(row, 3, formulaEvaluator),
                      getCellAsString(row, 4, formulaEvaluator),
                      String.valueOf(++saved),
                      getCellAsString(row, 7, formulaEvaluator),
                      getCellAsString(row, (int) Double.parseDouble(getCellAsString(row, 5, formulaEvaluator)), formulaEvaluator),
                      getCellAsString(row, 0, formulaEvaluator),
                      (int)Double.parseDouble(getCellAsString(row, 8, formulaEvaluator)));

            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "readExcelData: FileNotFoundException. " + e.getMessage() );
            Toast.makeText(this, "טעינת הקובץ נכשלה", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Log.e(TAG, "readExcelData: Error reading inputstream. " + e.getMessage() );
            Toast.makeText(this, "טעינת הקובץ נכשלה", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads cell c of row as text and returns "" when the row or the cell is missing, or when the
     * cell is blank, an error or otherwise untyped.
     */
    private String getCellAsString(Row row, int c, FormulaEvaluator formulaEvaluator) {
        String value = "";
        try {
            // A null row throws here, and a missing cell makes the evaluated value null, so it
            // throws on the next line; both cases are caught below and leave value as "".
            Cell cell = row.getCell(c);
            CellValue cellValue = formulaEvaluator.evaluate(cell);
            switch (cellValue.getCellType()) {
                case Cell.CELL_TYPE_BOOLEAN:
                    value = ""+cellValue.getBooleanValue();
                    break;
                case Cell.CELL_TYPE_NUMERIC:
                    double numericValue = cellValue.getNumberValue();
                    // A number formatted as a date in the sheet is rendered as MM/dd/yy instead of
                    // as its numeric value.
                    if(HSSFDateUtil.isCellDateFormatted(cell)) {
                        double date = cellValue.getNumberValue();
                        SimpleDateFormat formatter =
                                new SimpleDateFormat("MM/dd/yy");
                        value = formatter.format(HSSFDateUtil.getJavaDate(date));
                    } else {
                        // Plain numbers keep Java's double form, so a 2 in the sheet reads as
                        // "2.0", which is why callers parse such cells with Double.parseDouble.
                        value = ""+numericValue;
                    }
                    break;
                case Cell.CELL_TYPE_STRING:
                    value = ""+cellValue.getStringValue();
                    break;
                // Blank and error cells fall through here and return the initial "".
                default:
            }
        } catch (NullPointerException e) {
            Log.e(TAG, "getCellAsString: NullPointerException: " + e.getMessage() );
        }
        return value;
    }


}
