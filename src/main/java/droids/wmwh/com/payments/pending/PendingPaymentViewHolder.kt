/*
 * Holds the label and menu views of one pending-payment row. Both are nullable because
 * findViewById returns null when the layout lacks the id.
 */
package droids.wmwh.com.payments.pending

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class PendingPaymentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val labelView: TextView? = itemView.findViewById(R.id.label)
    val menuView: ImageView? = itemView.findViewById(R.id.menu_item)

}
