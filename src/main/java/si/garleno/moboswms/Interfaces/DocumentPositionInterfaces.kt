/*
 * Groups callback interfaces through which document-position screens hand UI events back to their
 * hosts. Single-action clicks carry no data, while the row listeners pass the clicked local line
 * or response position with its index, plus separate notices for missing stock or an inactive
 * product.
 */
package si.garleno.moboswms.Interfaces

import si.garleno.moboswms.domain.response.ResponseDocumentPosition
import si.garleno.moboswms.model.local.dao.DocumentPositionViewLine
import si.garleno.moboswms.ui.component.ActionItem

class DocumentPositionInterfaces {
	interface FabClickListener {
		fun onFabClickListener()
	}

	interface NextOrderListener {
		fun onNextOrderListener()
	}

	interface PalletClickListener {
		fun onPalletClickListener()
	}

	interface ViewLineOnItemClickListener {
		fun onRowClicked(line: DocumentPositionViewLine, position: Int)

		fun onNoStock(line: DocumentPositionViewLine)
	}

	interface DocumentPositionOnItemClickListener {
		fun onPositionClicked(documentPosition: ResponseDocumentPosition, position: Int)

		fun onProductInactive(documentPosition: ResponseDocumentPosition)

		fun onProductNoStock(documentPosition: ResponseDocumentPosition)
	}

	interface MenuItemClickListener {
		fun onMenuItemClickListener(item: ActionItem)
	}

	interface ToolbarActionClickListener {
		fun onToolbarAction(actionId: Int)
	}
}
