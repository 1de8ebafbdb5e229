/*
 * Exports every stored calling card to an XML file on external storage as a background task and
 * reports the outcome on the import/export screen. onPreExecute shows progress and disables the
 * action button, and doInBackground runs exportData off the UI thread. onPostExecute then hands
 * the result to showResult. The whole document is built in memory with XmlWriter before anything
 * is written to disk, and statusMessage carries the success or error text from the background step
 * to showResult.
 */
package com.lanvetra.android.ccapp;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;

import com.lanvetra.android.ccapp.xml.XmlWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

class ExportBackupTask extends AsyncTask<Void, Void, Boolean>{
    private Context context;
    /**
     * Written only in exportData and read in showResult after it returns. It holds the file path
     * on success or an error text on failure.
     */
    private String statusMessage;

    public ExportBackupTask(ImportExportActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    final ImportExportActivity activity;
    protected Boolean exportData(Void... params) {
        Boolean status = false;

        // Stops before touching any file when external storage is not mounted read-write, and
        // showResult then shows "Export failed" with this message.
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            statusMessage = "SD card is not ready";
            return status;
        }

        File dir = Environment.getExternalStorageDirectory();
        String parentDir = "ccapp_backup";
        File exportDir = new File(dir, parentDir);
        // The mkdirs result is only logged. If the directory could not be made, createNewFile
        // below throws and the export reports failure.
        if (!exportDir.exists()) {
            boolean created = exportDir.mkdirs();
            CardUtils.logDebug(ImportExportActivity.TAG , "backup directory creted=" + created);
        }else{
            CardUtils.logDebug(ImportExportActivity.TAG, "Backup directory already exists.");
        }

        CardUtils.logInfo(ImportExportActivity.TAG, "exportDir=" + exportDir + ", BACKUP_FILE_NAME=ccapp_backup.xml");
        File file = new File(exportDir, "ccapp_backup.xml");


        XmlWriter xmlWriter = new XmlWriter();
        xmlWriter.beginDocument();

        try{
            // Runs inside the try so a creation failure ends the task with status false. An
            // existing file makes this return false, and the later write replaces its contents.
            file.createNewFile();
            List<CardEntry> cards = CardUtils.loadAllCards(context);

            // With a null list no root element is written, yet the document is still finished and
            // saved and the export reports success.
            if(cards!=null){
                xmlWriter.startElement(ImportExportActivity.APP_TAG);
                xmlWriter.addAttribute(null, "db_version", "5");

                for (CardEntry entry : cards) {

                    // Null entries are skipped. Each other card becomes one Card element with a
                    // child per field, the id written as text.
                    if(entry!=null){
                        xmlWriter.startElement("Card");
                        xmlWriter.writeTextElement("card_", entry.getName());
                        xmlWriter.writeTextElement("card__ph_num_", entry.getNumber());
                        xmlWriter.writeTextElement("card_pin_", entry.getPin());
                        xmlWriter.writeIntElement("card_pinless", CardUtils.booleanToInt(entry.isPinless()));
                        xmlWriter.writeTextElement("card_default_prefix", entry.getDefaultPrefix());
                        xmlWriter.writeTextElement("card_default_prefix_rpl", entry.getPrefixReplacement());
                        xmlWriter.writeTextElement("card_end_char", entry.getEndChar());
                        xmlWriter.writeIntElement("phone_number_delay", entry.getPhoneNumberDelay());
                        xmlWriter.writeIntElement("pin_number_delay", entry.getPinNumberDelay());
                        xmlWriter.writeTextElement("_id", entry.getId()+"");
                        xmlWriter.writeIntElement("card_talk_time", entry.getTalkTime());
                        xmlWriter.writeIntElement("card_usage_counter", entry.getUsageCounter());
                        xmlWriter.writeIntElement("card_usage_minues", entry.getUsageMinutes());
						xmlWriter.endElement("Card");
                    }
                }
                xmlWriter.endElement(ImportExportActivity.APP_TAG);
            }
        }catch(Exception e){
            // Any exception while building stops the export before the file is written, and its
            // message becomes the status text.
            CardUtils.reportError(ImportExportActivity.TAG, "Erro while generating xml", e);
            statusMessage = e.getMessage();
            return status;
        }

        xmlWriter.finishDocument();
        CardUtils.logDebug(ImportExportActivity.TAG, "Generated xml=" + xmlWriter.toString());
        try{
            // Opening the stream truncates the file, so a previous backup is fully replaced by the
            // new XML.
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try{
                fileOutputStream.write(xmlWriter.toString().getBytes());
            }finally{
                fileOutputStream.close();
            }
            statusMessage = "Exported calling cards info in file at location " + file.getAbsolutePath();
            status = true;
        } catch (IOException e) {
            CardUtils.reportError(ImportExportActivity.TAG, "Error while creating backup file", e);
            statusMessage = e.getMessage();
        }

        return status;
    }

    /**
     * Hides progress and re-enables the button in both cases. Only on success does the button
     * become Close and the activity's action switch to finishing.
     */
    protected void showResult(Boolean status){

        activity.progressBar.setVisibility(View.INVISIBLE);
        activity.actionButton.setEnabled(true);

        String msg = "";
        if(status){
            msg = "Export successful! \n" + statusMessage;
            activity.actionButton.setText(R.string.close);
            activity.action = ImportExportActivity.ACTION_FINISH;
        }else{
            msg = "Export failed \n" + statusMessage;
        }
        activity.statusView.setText(msg);
    }

    @Override
    protected void onPreExecute() {
        activity.statusView.setText("Exporting ...");
        activity.progressBar.setVisibility(View.VISIBLE);
        activity.actionButton.setEnabled(false);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return exportData(params);
    }
    @Override
    protected void onPostExecute(Boolean result) {
        showResult(result);
    }
}
