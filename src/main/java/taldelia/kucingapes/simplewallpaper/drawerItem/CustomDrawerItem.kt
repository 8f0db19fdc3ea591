package taldelia.kucingapes.simplewallpaper.drawerItem

import com.mikepenz.materialdrawer.model.PrimaryDrawerItem

/**
 * The drawer's entries: a MaterialDrawer primary item.
 */
open class CustomDrawerItem : PrimaryDrawerItem()
