/*
 * Checks that the numeric ids held in AppResources and in the generated R classes name the
 * expected entries of the built resource table. Two ids are pinned to fixed numbers, so a shift in
 * resource numbering fails here.
 */
package com.nordano.android;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import app.res.AppResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ids that AppResources holds as numbers name the built resources the code means. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

  @Test
  public void pinnedIdsNameTheirResources() {
    Resources r = RuntimeEnvironment.getApplication().getResources();
    assertEquals("m", r.getResourceEntryName(AppResources.LayoutIds.m));
    assertEquals(0x7F0D0028, AppResources.LayoutIds.m);
    assertEquals("e4", r.getResourceEntryName(AppResources.ViewIds.e4));
    assertEquals("D2", r.getResourceEntryName(res.R.id.D2));
    assertEquals(0x7F0A025C, res.R.id.D2);
    assertEquals("https://api.stub.test", r.getString(AppResources.StringIds.c0));
    // The c0 string id must be the same in resources.R and app.R.
    assertEquals(resources.R.string.c0, app.R.string.c0);
  }

  @Test
  public void namesAddedToAppResourcesComeFromTheBuiltTable() {
    Resources r = RuntimeEnvironment.getApplication().getResources();
    assertEquals("title", r.getResourceEntryName(AppResources.ViewIds.title));
    // The requestTimeout string must parse as the integer 30.
    assertEquals(30, Integer.parseInt(r.getString(AppResources.StringIds.requestTimeout)));
    assertEquals("regular", r.getResourceEntryName(AppResources.FontIds.regular));
  }
}
