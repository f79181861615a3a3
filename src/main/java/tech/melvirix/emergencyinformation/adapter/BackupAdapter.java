/*
 * Shows backup entries in a RecyclerView, one row per Backup, with file name, creating device,
 * time, size and delete, restore and share actions. The adapter keeps the list it was given and
 * reads it on every bind. setData refills that list in reversed order and redraws all rows. Taps
 * on a row's actions go to the RowClickListener from setRowClickListener, and the click handlers
 * call it directly, so it must be set before any action is tapped.
 */
package tech.melvirix.emergencyinformation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import tech.melvirix.emergencyinformation.R;
import tech.melvirix.emergencyinformation.model.Backup;

public class BackupAdapter extends RecyclerView.Adapter<BackupAdapter.CustomViewHolder> {

    /**
     * This is the list passed to the constructor, and setData changes it in place, so the caller's
     * list and the shown rows are one object.
     */
    private List<Backup> backups;
    private Context context;
    private RowClickListener rowClickListener;

    public BackupAdapter(Context context, List<Backup> backups) {
        this.context = context;
        this.backups = backups;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; the parent
        // is still passed so the row's layout params come from it.
        View view = LayoutInflater.from(context).inflate(R.layout.item_backup_list, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final CustomViewHolder holder, final int position) {

        final Backup backup = backups.get(position);

        // Each of the four values is shown only when it is non-null and non-empty, and hidden with
        // GONE otherwise. Both branches set visibility because holders are recycled, so a row
        // hidden for an earlier backup must be made visible again.
        if (backup.getFileName() != null && !backup.getFileName().isEmpty()) {
            String fileName = backup.getFileName();
            holder.fileName.setText(fileName);
            holder.fileName.setVisibility(View.VISIBLE);
        } else {
            holder.fileName.setVisibility(View.GONE);
        }

        if (backup.getCreatedDevice() != null && !backup.getCreatedDevice().isEmpty()) {
            String createdBy = backup.getCreatedDevice();
            holder.fileCreatedBy.setText(createdBy);
            holder.fileCreatedBy.setVisibility(View.VISIBLE);
        } else {
            holder.fileCreatedBy.setVisibility(View.GONE);
        }

        if (backup.getTimeStamp() != null && !backup.getTimeStamp().isEmpty()) {
            String time = backup.getTimeStamp();
            holder.fileCreatedTime.setText(time);
            holder.fileCreatedTime.setVisibility(View.VISIBLE);
        } else {
            holder.fileCreatedTime.setVisibility(View.GONE);
        }

        if (backup.getFileSize() != null && !backup.getFileSize().isEmpty()) {

            // The size must be a decimal byte count as text, or Long.parseLong throws
            // NumberFormatException. Each division truncates: 1,572,864 bytes is 1536 KB and 1 MB,
            // shown as "1 MB"; 524,288 bytes is 512 KB and 0 MB, shown as "512 KB".
            long fileSizeInBytes = Long.parseLong(backup.getFileSize());
            // Convert the bytes to Kilobytes (1 KB = 1024 Bytes)
            long fileSizeInKB = fileSizeInBytes / 1024;
            // Convert the KB to MegaBytes (1 MB = 1024 KBytes)
            long fileSizeInMB = fileSizeInKB / 1024;

            if (fileSizeInMB >= 1) {
                // fileSizeInMB
                holder.fileSize.setText(fileSizeInMB + " MB");
            } else {
                // fileSizeInKB
                holder.fileSize.setText(fileSizeInKB + " KB");
            }
            holder.fileSize.setVisibility(View.VISIBLE);
        } else {
            holder.fileSize.setVisibility(View.GONE);
        }

        // Each handler captures the Backup bound here, so a tap reports that entry; binding the
        // holder again replaces the handlers.
        holder.deleteBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rowClickListener.onDeleteClick(backup);
            }
        });

        holder.restoreBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rowClickListener.onRestoreClick(backup);
            }
        });

        holder.shareBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rowClickListener.onShareBackupFile(backup);
            }
        });

        // The share action is made visible on every bind, whatever the backup holds.
        holder.shareBackup.setVisibility(View.VISIBLE);

    }

    @Override
    public int getItemCount() {
        return backups.size();
    }

    /**
     * Collections.reverse reorders newValue in place, so the caller's own list ends up reversed.
     * Its entries are then copied in, and the last given item shows first.
     */
    public void setData(List<Backup> newValue) {
        backups.clear();
        Collections.reverse(newValue);
        backups.addAll(newValue);
        notifyDataSetChanged();
    }

    public void setRowClickListener(RowClickListener rowClickListener) {
        this.rowClickListener = rowClickListener;
    }

    /**
     * Each callback gets the Backup of the tapped row.
     */
    public interface RowClickListener {
        void onDeleteClick(Backup backup);
        void onRestoreClick(Backup backup);
        void onShareBackupFile(Backup backup);
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        private TextView fileName, fileCreatedBy, fileCreatedTime, fileSize, deleteBackup, restoreBackup, shareBackup;

        public CustomViewHolder(@NonNull View itemView) {
            super(itemView);

            fileName = (TextView) itemView.findViewById(R.id.file_name);
            fileCreatedBy = (TextView) itemView.findViewById(R.id.file_created_by);
            fileCreatedTime = (TextView) itemView.findViewById(R.id.file_created_time);
            fileSize = (TextView) itemView.findViewById(R.id.file_size);
            deleteBackup = (TextView) itemView.findViewById(R.id.delete_backup);
            restoreBackup = (TextView) itemView.findViewById(R.id.restore_backup);
            shareBackup = (TextView) itemView.findViewById(R.id.share_backup);
        }
    }
}
