package com.telvozo.pos.printer;

import com.telvozo.pos.ticket.ItemOrderInfo;
import com.telvozo.pos.ticket.OptionItemOrder;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.ProductTicket;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Builds the kitchen tickets for an order update, one per printer, listing deleted, modified and
 * added lines.
 */
public class PrinterHelper {

	private static final SimpleDateFormat dateFormatterFull = new SimpleDateFormat("dd/MM/yyyy - HH:mm");
	/**
	 * TICKET_WIDTH and AVAILABLE_WIDTH are static and shared. They are reset to the current
	 * printer's width before each ticket is built, because formatMax and every padding loop below
	 * read them.
	 */
	public static int TICKET_WIDTH;
	public static int AVAILABLE_WIDTH;

	/*Impression des tickets cuisine pour les mises a jours*/
	public void printKitchenTicketsMAJ1(TicketInfo order, String type, List<PrinterInfo> printers, List<TicketLineInfo> productToprint, List<TicketLineInfo> deleteList, boolean fondNoir) {
		// The ticket header shows "Ticket i/n", with n as the full printer count. The number comes
		// from the printer's position in the list, so printers with nothing to print still use up
		// a number. With 3 printers where only the second prints, its ticket reads "Ticket 2/3".
		int numberOfprinters = printers.size();

		String str;
		int countProduct, countDeleteMenu;

		int i = 1;

		for (PrinterInfo printer : printers) {
			System.out.println("+++++++++++++++++++++ : " + printer.getId());
			// Both counters are only used to decide whether this printer gets a ticket and which
			// sections it contains. They are recomputed for each printer.
			int countDelete = 0;
			int countUpdate = 0;

			//recuperation du nombre de produit à supprimer
			for (TicketLineInfo product : deleteList) {
				if (product.getPrinterID() == printer.getId()) {
					countDelete++;
				}

				if (product.isMenu()) {
					for (ProductTicket productMenu : product.getListProducts()) {
						if (productMenu.getPrinterID() == printer.getId()) {
							countDelete++;
						}
					}
				}
			}

			//recuperation du nombre de produit ajouté ou modifié
			for (TicketLineInfo product : productToprint) {

				//recuperation du nombre de produit ajouter au fur et à mesure
				if ("add".equals(product.getTypeUpdate())) {
					if (product.getPrinterID() == printer.getId()) {
						countUpdate++;
					}

					if (product.isMenu()) {
						for (ProductTicket productMenu : product.getListProducts()) {
							if (productMenu.getPrinterID() == printer.getId()) {
								countUpdate++;
							}
						}
					}
				} else {//recuperation du nombre de produit modifié
					System.out.println("++++++++++++++++++++++++ product.getPrinterID() : " + product.getPrinterID());
					System.out.println("++++++++++++++++++++++ : printer.getId() : " + printer.getId());
					if (product.getPrinterID() == printer.getId()) {
						countUpdate++;

					}
					if (product.isMenu()) {
						for (ProductTicket productMenu : product.getListDelete()) {
							if (productMenu.getPrinterID() == printer.getId()) {
								countUpdate++;
							}
						}

						for (ProductTicket productMenu : product.getListNew()) {
							if (productMenu.getPrinterID() == printer.getId()) {
								countUpdate++;
							}
						}

						for (ProductTicket productMenu : product.getListUpdate()) {
							if (productMenu.getPrinterID() == printer.getId()) {
								countUpdate++;
							}
						}
					}
				}

			}

			/* on verifie qu'il y'a un produit modifié ou supprimé, si oui on crée le ticket pour cette imprimante */
			if (countDelete != 0 || countUpdate != 0) {

				// This must happen before any formatMax call or padding loop for this ticket.
				// Otherwise lines would be cut or padded to the previous printer's width.
				TICKET_WIDTH = printer.getWith();
				AVAILABLE_WIDTH = printer.getWith();

				Ticket2 kitchenTicket = new Ticket2(printer.getWith(), printer.getWith());
				kitchenTicket.setTextSize(1, 2);
				kitchenTicket.addNewLine(3, String.format("Ticket %d/%d", i, numberOfprinters), new Object[]{type});

				kitchenTicket.setBoldText(true);
				kitchenTicket.addNewLine(1, "Modification de la Commande " + order.getNumero_order());
				if (order.getTable() != null) {
					str = "Table N° " + order.getTable().getNumber();
					kitchenTicket.addNewLine(1, str);
				}

				kitchenTicket.setBoldText(false);

				/*affichage des produits à supprimer*/
				if (countDelete != 0) {
					kitchenTicket.setTextSize(1, 2);
					for (TicketLineInfo product : deleteList) {
						/*si le produit à supprimé est un menu, on verifie si l'un des produit du menu est à remove */
						if (product.isMenu()) {
							countDeleteMenu = 0;
							for (ProductTicket productMenu : product.getListProducts()) {
								if (productMenu.getPrinterID() == printer.getId()) {
									countDeleteMenu++;
								}
							}

							// A deleted menu is printed on this printer when either the menu
							// itself or any of its components is routed here. Its components are
							// not listed.
							if (countDeleteMenu > 0 || product.getPrinterID() == printer.getId()) {
								//on affiche le menu
								str = "-" + product.printName();
								str = formatMax(str);
								kitchenTicket.align(0, str);

								// Pads the line with spaces up to the full ticket width. With
								// TICKET_WIDTH 32 and a 20-character line, 12 spaces are appended.
								// The same padding follows every aligned line below.
								if (str.length() < TICKET_WIDTH) {
                                    int dif = TICKET_WIDTH - str.length(); 
                                    for (int j = 0; j < dif; j++) {
                                        kitchenTicket.append(" ");
                                    }
                                }

								kitchenTicket.blankLine(1);
							}
						} else {
							if (product.getPrinterID() == printer.getId()) {
								kitchenTicket.setTextSize(1, 2);
								// isNext entries are never printed as products. They are only
								// emitted as separators next to a neighbouring product.
								if (!product.isNext()) {
									str = "-" + product.printName();
									str = formatMax(str);
									kitchenTicket.align(0, str);

									if (str.length() < TICKET_WIDTH) {
                                        int dif = TICKET_WIDTH - str.length(); 
                                        for (int j = 0; j < dif; j++) {
                                            kitchenTicket.append(" ");
                                        }
                                    }

									kitchenTicket.blankLine(1);
								}
							}
						}
					}
				}

				/*affichage des produits modifiés*/
				if (countUpdate != 0) {
					kitchenTicket.blankLine(1);

					// j mirrors the position of product in productToprint, so neighbours can be
					// read with get(j - 1) and get(j + 1). It must be incremented for every
					// element, including isNext ones, which is why j++ sits outside every branch.
					int j = 0;
					for (TicketLineInfo product : productToprint) {
						// Separator entries are skipped here. Their text is printed by the product
						// before or after them.
						if (!product.isNext()) {

							if ("update".equals(product.getTypeUpdate())) {
								kitchenTicket.setTextSize(1, 2);
								/*si le produit à modifier est un menuon verifie si l'un des produit du menu est à remove, add done update*/
								if (product.isMenu()) {
									countProduct = 0;

									for (ProductTicket productMenu : product.getListDelete()) {
										if (productMenu.getPrinterID() == printer.getId()) {
											countProduct++;
										}
									}

									for (ProductTicket productMenu : product.getListUpdate()) {

										if (productMenu.getPrinterID() == printer.getId()) {
											countProduct++;
										}
									}

									for (ProductTicket productMenu : product.getListNew()) {
										if (productMenu.getPrinterID() == printer.getId()) {
											countProduct++;
										}
									}

									if (countProduct > 0 || product.getPrinterID() == printer.getId()) {
										// The separator before this product is printed only when
										// its printer ID differs from this printer. Once a
										// preceding product has printed it, its ID was set to this
										// printer's ID, so it is not printed twice. The j > 1 test
										// means a separator at index 0 is never printed by this
										// path.
										if (j > 1 && productToprint.get(j - 1).isNext() && productToprint.get(j - 1).getPrinterID() != printer.getId()) {
											kitchenTicket.addNewLine(productToprint.get(j - 1).getNextRetourn());
											kitchenTicket.blankLine(2);
										}

										//on affiche la description du plat
										if (fondNoir) {
											kitchenTicket.setReversedText(true);
										}

										// The quantity prefix "n* " is only shown when the
										// multiplier is not 1. The size suffix is added only when
										// a size is set.
										if (product.getMultiply() == 1) {
											if (product.getSizeProduct() != null) {
												str = " " + product.printName() + "(modifie) - " + product.getSizeProduct();
											} else {
												str = " " + product.printName() + "(modifie)";
											}
										} else if (product.getSizeProduct() != null) {
											str = " " + product.printMultiply() + "* " + product.printName() + "(modifie) - " + product.getSizeProduct();
										} else {
											str = " " + product.printMultiply() + "* " + product.printName() + "(modifie)";
										}

										str = formatMax(str);
										kitchenTicket.align(0, str);

										if (str.length() < TICKET_WIDTH) {
                                            int dif = TICKET_WIDTH - str.length(); 
                                            for (int l = 0; l < dif; l++) {
                                                kitchenTicket.append(" ");
                                            }
                                        }

										kitchenTicket.blankLine(1);
										kitchenTicket.setReversedText(false);

										//affichage des ingredients
										if (product.getPrinterID() == printer.getId()) {
											for (ItemOrderInfo suppl : product.getListIngredients()) {
												// An ID of -1 marks an ingredient or supplement that
												// belongs to the menu line itself rather than to one
												// of its components.
												if (suppl.getIdProduct() == -1) {
													str = formatMax("  ---SANS " + suppl.getNameSupplement() + " ---");

													kitchenTicket.addNewLine(1, str);
												}
											}

											//affichage des supplements
											for (OptionItemOrder suppl : product.getListSupplements()) {
												if (suppl.getIdProduct() == -1) {
													// Separate supplements are repeated once per unit,
													// so 3 units give three "+ name" lines. Non-separate
													// ones are printed once, with the count prefixed
													// only when it is above 1.
													if (suppl.isSeparate()) {
														//boucle pour afficher les supplements separement (ex : Pizza)
														for (int k = 0; k < suppl.getNumberOption(); k++) {
															str = formatMax("  + " + suppl.getNameSupplement());

															if (suppl.getIsBold()) {
																// Bold is switched off again right after each bold
																// supplement, so the next line starts in normal
																// weight.
																kitchenTicket.setBoldText(true);
																kitchenTicket.addNewLine(str.toUpperCase());
																kitchenTicket.setBoldText(false);
															} else {
																kitchenTicket.addNewLine(str);
															}
														}
													} else {
														if (suppl.getNumberOption() > 1) {
															str = formatMax("  + " + suppl.getNumberOption() + " " + suppl.getNameSupplement());
														} else {
															str = formatMax("  + " + suppl.getNameSupplement());
														}

														if (suppl.getIsBold()) {
															kitchenTicket.setBoldText(true);
															kitchenTicket.addNewLine(str.toUpperCase());
															kitchenTicket.setBoldText(false);
														} else {
															kitchenTicket.addNewLine(str);
														}
													}
												}
											}
										}
									}

									for (ProductTicket productMenu : product.getListDelete()) {
										str = " -" + productMenu.getNameProduct();
										str = formatMax(str);
										kitchenTicket.align(0, str);

										if (str.length() < TICKET_WIDTH) {
                                            int dif = TICKET_WIDTH - str.length();
                                            for (int l = 0; l < dif; l++) {
                                                kitchenTicket.append(" ");
                                            }
                                        }

										kitchenTicket.blankLine(1);
									}

									for (ProductTicket productMenu : product.getListUpdate()) {
										if (productMenu.getPrinterID() == printer.getId()) {
											str = "  *" + productMenu.getNameProduct() + "(modifie)";
											str = formatMax(str);
											kitchenTicket.align(0, str);

											if (str.length() < TICKET_WIDTH) {
                                                int dif = TICKET_WIDTH - str.length(); 
                                                for (int k = 0; k < dif; k++) {
                                                    kitchenTicket.append(" ");
                                                }
                                            }

											kitchenTicket.blankLine(1);

											//affichage des ingredients
											for (ItemOrderInfo suppl : product.getListIngredients()) {
												// Options are attached to a component only when
												// product ID, idCarte and index_carte all match.
												// This keeps two instances of the same product
												// within one menu apart.
												if (suppl.getIdProduct() == productMenu.getIdProduct()
														&& suppl.getIdCarte() == productMenu.getIdCarte()
														&& suppl.getIndex_carte() == productMenu.getIndex_carte()) {
													str = formatMax("     ---SANS " + suppl.getNameSupplement() + " ---");
													kitchenTicket.addNewLine(1, str);
												}
											}

											//affichage des supplements
											for (OptionItemOrder suppl : product.getListSupplements()) {
												if (suppl.getIdProduct() == productMenu.getIdProduct()
														&& suppl.getIdCarte() == productMenu.getIdCarte()
														&& suppl.getIndex_carte() == productMenu.getIndex_carte()) {
													if (suppl.isSeparate()) {
														for (int k = 0; k < suppl.getNumberOption(); k++) {
															str = formatMax("  + " + suppl.getNameSupplement());

															if (suppl.getIsBold()) {
																kitchenTicket.setBoldText(true);
																kitchenTicket.addNewLine(str.toUpperCase());
																kitchenTicket.setBoldText(false);
															} else {
																kitchenTicket.addNewLine(str);
															}
														}
													} else {
														if (suppl.getNumberOption() > 1) {
															str = formatMax("     +" + suppl.getNumberOption() + " " + suppl.getNameSupplement());
														} else {
															str = formatMax("     +" + suppl.getNameSupplement());
														}

														if (suppl.getIsBold()) {
															kitchenTicket.setBoldText(true);
															kitchenTicket.addNewLine(str.toUpperCase());
															kitchenTicket.setBoldText(false);
														} else {
															kitchenTicket.addNewLine(str);
														}
													}

												}
											}
										}
									}

									for (ProductTicket productMenu : product.getListNew()) {
										if (productMenu.getPrinterID() == printer.getId()) {
											str = "   " + productMenu.getNameProduct();
											str = formatMax(str);
											kitchenTicket.align(0, str);

											if (str.length() < TICKET_WIDTH) {
                                                int dif = TICKET_WIDTH - str.length();
                                                for (int k = 0; k < dif; k++) {
                                                    kitchenTicket.append(" ");
                                                }
                                            }
                                            
											kitchenTicket.blankLine(1);

											//affichage des ingredients
											for (ItemOrderInfo suppl : product.getListIngredients()) {
												if (suppl.getIdProduct() == productMenu.getIdProduct()
														&& suppl.getIdCarte() == productMenu.getIdCarte()
														&& suppl.getIndex_carte() == productMenu.getIndex_carte()) {
													str = formatMax("     ---SANS " + suppl.getNameSupplement() + " ---");
													kitchenTicket.addNewLine(1, str);
												}
											}

											//affichage des supplements
											for (OptionItemOrder suppl : product.getListSupplements()) {
												if (suppl.getIdProduct() == productMenu.getIdProduct()
														&& suppl.getIdCarte() == productMenu.getIdCarte()
														&& suppl.getIndex_carte() == productMenu.getIndex_carte()) {
													if (suppl.isSeparate()) {
														for (int k = 0; k < suppl.getNumberOption(); k++) {
															str = formatMax("  + " + suppl.getNameSupplement());

															if (suppl.getIsBold()) {
																kitchenTicket.setBoldText(true);
																kitchenTicket.addNewLine(str.toUpperCase());
																kitchenTicket.setBoldText(false);
															} else {
																kitchenTicket.addNewLine(str);
															}
														}
													} else {
														if (suppl.getNumberOption() > 1) {
															str = formatMax("     +" + suppl.getNumberOption() + " " + suppl.getNameSupplement());
														} else {
															str = formatMax("     +" + suppl.getNameSupplement());
														}

														if (suppl.getIsBold()) {
															kitchenTicket.setBoldText(true);
															kitchenTicket.addNewLine(str.toUpperCase());
															kitchenTicket.setBoldText(false);
														} else {
															kitchenTicket.addNewLine(str);
														}
													}

												}
											}
										}
									}

									// The separator after this product is printed here. Its
									// printer ID is then set to this printer so that the following
									// product's backward check does not print it again on the same
									// ticket.
									if ((countProduct > 0 || product.getPrinterID() == printer.getId()) && j < productToprint.size() - 1 && productToprint.get(j + 1).isNext()) {
										kitchenTicket.addNewLine(productToprint.get(j + 1).getNextRetourn());
										kitchenTicket.blankLine(2);
										// This overwrites the printer ID of the isNext entry in
										// the caller's list, and it persists into the next
										// printer's pass.
										productToprint.get(j + 1).setPrinterID(printer.getId());
									}
								} else if (product.getPrinterID() == printer.getId()) {
									if (j > 1 && productToprint.get(j - 1).isNext() && productToprint.get(j - 1).getPrinterID() != printer.getId()) {
										kitchenTicket.addNewLine(productToprint.get(j - 1).getNextRetourn());
										kitchenTicket.blankLine(2);
									}

									if (fondNoir) {
										kitchenTicket.setReversedText(true);
									}

									//on affiche la description du plat
									if (product.getMultiply() == 1) {
										if (product.getSizeProduct() != null) {
											str = " " + product.printName() + "(modifie) - " + product.getSizeProduct();
										} else {
											str = " " + product.printName() + "(modifie)";
										}
									} else if (product.getSizeProduct() != null) {
										str = " " + product.printMultiply() + "* " + product.printName() + "(modifie) - " + product.getSizeProduct();
									} else {
										str = " " + product.printMultiply() + "* " + product.printName() + "(modifie)";
									}

									str = formatMax(str);
									kitchenTicket.align(0, str);

									if (str.length() < TICKET_WIDTH) {
                                        int dif = TICKET_WIDTH - str.length();
                                        for (int l = 0; l < dif; l++) {
                                            kitchenTicket.append(" ");
                                        }
                                    }

									kitchenTicket.blankLine(1);
									kitchenTicket.setReversedText(false);

									//affichage des ingredients
									for (ItemOrderInfo suppl : product.getListIngredients()) {
										// For a plain product, every ingredient and supplement is
										// printed, with no -1 filter, because they all belong to
										// the product itself.
										str = formatMax("  ---SANS " + suppl.getNameSupplement() + " ---");

										kitchenTicket.addNewLine(1, str);
									}

									//affichage des supplements
									for (OptionItemOrder suppl : product.getListSupplements()) {
										if (suppl.isSeparate()) {
											//boucle pour afficher les supplements separement (ex : Pizza)
											for (int k = 0; k < suppl.getNumberOption(); k++) {
												str = formatMax("  + " + suppl.getNameSupplement());

												if (suppl.getIsBold()) {
													kitchenTicket.setBoldText(true);
													kitchenTicket.addNewLine(str.toUpperCase());
													kitchenTicket.setBoldText(false);
												} else {
													kitchenTicket.addNewLine(str);
												}
											}
										} else {
											if (suppl.getNumberOption() > 1) {
												str = formatMax("  + " + suppl.getNumberOption() + " " + suppl.getNameSupplement());
											} else {
												str = formatMax("  + " + suppl.getNameSupplement());
											}

											if (suppl.getIsBold()) {
												kitchenTicket.setBoldText(true);
												kitchenTicket.addNewLine(str.toUpperCase());
												kitchenTicket.setBoldText(false);
											} else {
												kitchenTicket.addNewLine(str);
											}
										}
									}

									kitchenTicket.blankLine(1);

									//affichage des note
									if (product.getNote() != null) {
										// Greedy word wrap of the note on single spaces to
										// TICKET_WIDTH. Because stringNote starts empty, the first
										// line gets a leading space, but wrapped lines do not.
										// With width 10 and "abc defg hi", the lines are " abc
										// defg" (9 characters) and then "hi".
										String[] TabNote = product.getNote().split(" ");

										String stringNote = "";
										for (int k = 0; k < TabNote.length; k++) {
											if ((stringNote + " " + TabNote[k]).length() <= TICKET_WIDTH) {
												stringNote = stringNote + " " + TabNote[k];
											} else {
												// The current line is flushed only when the next
												// word would overflow it. A single word longer than
												// the width still starts a new line, and formatMax
												// then handles the excess.
												str = formatMax(stringNote);
												kitchenTicket.align(0, str);

												if (str.length() < TICKET_WIDTH) {
                                                    int dif = TICKET_WIDTH - str.length();
                                                    for (int l = 0; l < dif; l++) {
                                                        kitchenTicket.append(" ");
                                                    }
                                                }

												kitchenTicket.blankLine(1);
												stringNote = TabNote[k];
											}

										}

										// derniere ligne de la note
										str = formatMax(stringNote);
										kitchenTicket.align(0, str);

										if (str.length() < TICKET_WIDTH) {
                                            int dif = TICKET_WIDTH - str.length(); 
                                            for (int l = 0; l < dif; l++) {
                                                kitchenTicket.append(" ");
                                            }
                                        }

										kitchenTicket.blankLine(1);
									}

									// Here the separator is printed without the countProduct test
									// used for menus, because a plain product always belongs to
									// this printer in this branch.
									if (j < productToprint.size() - 1 && productToprint.get(j + 1).isNext()) {
										kitchenTicket.addNewLine(productToprint.get(j + 1).getNextRetourn());
										kitchenTicket.blankLine(2);
										productToprint.get(j + 1).setPrinterID(printer.getId());
									}
								}
							} else if (product.isMenu()) {
								/*produit ajouté : menu*/
								kitchenTicket.setTextSize(1, 2);
								// Added menus are shown if the menu or any of its components is
								// routed to this printer. Each component is listed only on its own
								// printer.
								countProduct = 0;

								for (ProductTicket productMenu : product.getListProducts()) {
									if (productMenu.getPrinterID() == printer.getId()) {
										countProduct++;
									}
								}

								if (countProduct > 0 || product.getPrinterID() == printer.getId()) {
									if (j > 1 && productToprint.get(j - 1).isNext() && productToprint.get(j - 1).getPrinterID() != printer.getId()) {
										kitchenTicket.addNewLine(productToprint.get(j - 1).getNextRetourn());
										kitchenTicket.blankLine(2);
									}

									if (fondNoir) {
										kitchenTicket.setReversedText(true);
									}

									// Added lines take their title from addNameProduit. Modified
									// lines build the title inline with the "(modifie)" marker.
									addNameProduit(kitchenTicket, product);
									kitchenTicket.blankLine(1);
									kitchenTicket.setReversedText(false);

									if (product.getPrinterID() == printer.getId()) {
										//affichage des ingredients
										for (ItemOrderInfo suppl : product.getListIngredients()) {
											if (suppl.getIdProduct() == -1) {
												str = formatMax("   ---SANS " + suppl.getNameSupplement() + " ---");
												kitchenTicket.addNewLine(1, str);
											}
										}

										//affichage des supplements
										for (OptionItemOrder suppl : product.getListSupplements()) {
											if (suppl.getIdProduct() == -1) {
												if (suppl.isSeparate()) {
													for (int k = 0; k < suppl.getNumberOption(); k++) {
														str = formatMax("  + " + suppl.getNameSupplement());

														if (suppl.getIsBold()) {
															kitchenTicket.setBoldText(true);
															kitchenTicket.addNewLine(str.toUpperCase());
															kitchenTicket.setBoldText(false);
														} else {
															kitchenTicket.addNewLine(str);
														}
													}
												} else {
													if (suppl.getNumberOption() > 1) {
														str = formatMax("  + " + suppl.getNumberOption() + " " + suppl.getNameSupplement());
													} else {
														str = formatMax("  + " + suppl.getNameSupplement());
													}

													if (suppl.getIsBold()) {
														kitchenTicket.setBoldText(true);
														kitchenTicket.addNewLine(str.toUpperCase());
														kitchenTicket.setBoldText(false);
													} else {
														kitchenTicket.addNewLine(str);
													}
												}
											}
										}
									}
								}

								// Each added component routed here is listed under the menu,
								// followed by the options that match it on product ID, idCarte and
								// index_carte.
								for (ProductTicket productMenu : product.getListProducts()) {
									if (productMenu.getPrinterID() == printer.getId()) {
										str = "  " + productMenu.getNameProduct();
										str = formatMax(str);
										kitchenTicket.align(0, str);

										if (str.length() < TICKET_WIDTH) {
                                            int dif = TICKET_WIDTH - str.length();
                                            for (int k = 0; k < dif; k++) {
                                                kitchenTicket.append(" ");
                                            }
                                        }

										kitchenTicket.blankLine(1);

										//affichage des ingredients
										for (ItemOrderInfo suppl : product.getListIngredients()) {
											if (suppl.getIdProduct() == productMenu.getIdProduct()
													&& suppl.getIdCarte() == productMenu.getIdCarte()
													&& suppl.getIndex_carte() == productMenu.getIndex_carte()) {
												str = formatMax("     ---SANS " + suppl.getNameSupplement() + " ---");
												kitchenTicket.addNewLine(1, str);
											}
										}

										//affichage des supplements
										for (OptionItemOrder suppl : product.getListSupplements()) {
											if (suppl.getIdProduct() == productMenu.getIdProduct()
													&& suppl.getIdCarte() == productMenu.getIdCarte()
													&& suppl.getIndex_carte() == productMenu.getIndex_carte()) {
												if (suppl.isSeparate()) {
													for (int k = 0; k < suppl.getNumberOption(); k++) {
														str = formatMax("  + " + suppl.getNameSupplement());

														if (suppl.getIsBold()) {
															kitchenTicket.setBoldText(true);
															kitchenTicket.addNewLine(str.toUpperCase());
															kitchenTicket.setBoldText(false);
														} else {
															kitchenTicket.addNewLine(str);
														}
													}
												} else {
													if (suppl.getNumberOption() > 1) {
														str = formatMax("     +" + suppl.getNumberOption() + " " + suppl.getNameSupplement());
													} else {
														str = formatMax("     +" + suppl.getNameSupplement());
													}

													if (suppl.getIsBold()) {
														kitchenTicket.setBoldText(true);
														kitchenTicket.addNewLine(str.toUpperCase());
														kitchenTicket.setBoldText(false);
													} else {
														kitchenTicket.addNewLine(str);
													}
												}
											}
										}
									}
								}

								if ((countProduct > 0 || product.getPrinterID() == printer.getId()) && j < productToprint.size() - 1 && productToprint.get(j + 1).isNext()) {
									kitchenTicket.addNewLine(productToprint.get(j + 1).getNextRetourn());
									kitchenTicket.blankLine(2);
									productToprint.get(j + 1).setPrinterID(printer.getId());
								}
							} else if (product.getPrinterID() == printer.getId()) {
								/*produit ajouté : produit simple*/
								if (j > 1 && productToprint.get(j - 1).isNext() && productToprint.get(j - 1).getPrinterID() != printer.getId()) {
									kitchenTicket.addNewLine(productToprint.get(j - 1).getNextRetourn());
									kitchenTicket.blankLine(2);
								}

								kitchenTicket.setTextSize(1, 2);
								if (fondNoir) {
									kitchenTicket.setReversedText(true);
								}

								addNameProduit(kitchenTicket, product);
								kitchenTicket.blankLine(1);
								kitchenTicket.setReversedText(false);

								//affichage des ingredients
								for (ItemOrderInfo suppl : product.getListIngredients()) {
									str = formatMax("  ---SANS " + suppl.getNameSupplement() + " ---");
									kitchenTicket.addNewLine(1, str);
								}

								//affichage des supplements
								for (OptionItemOrder suppl : product.getListSupplements()) {
									if (suppl.isSeparate()) {
										for (int k = 0; k < suppl.getNumberOption(); k++) {
											str = formatMax("  + " + suppl.getNameSupplement());

											if (suppl.getIsBold()) {
												kitchenTicket.setBoldText(true);
												kitchenTicket.addNewLine(str.toUpperCase());
												kitchenTicket.setBoldText(false);
											} else {
												kitchenTicket.addNewLine(str);
											}
										}
									} else {
										if (suppl.getNumberOption() > 1) {
											str = formatMax("  + " + suppl.getNumberOption() + " " + suppl.getNameSupplement());
										} else {
											str = formatMax("  + " + suppl.getNameSupplement());
										}

										if (suppl.getIsBold()) {
											kitchenTicket.setBoldText(true);
											kitchenTicket.addNewLine(str.toUpperCase());
											kitchenTicket.setBoldText(false);
										} else {
											kitchenTicket.addNewLine(str);
										}
									}
								}

								//affichage des note
								if (product.getNote() != null) {
									String[] TabNote = product.getNote().split(" ");

									String stringNote = "";
									for (int k = 0; k < TabNote.length; k++) {
										if ((stringNote + " " + TabNote[k]).length() <= TICKET_WIDTH) {
											stringNote = stringNote + " " + TabNote[k];
										} else {
											str = formatMax(stringNote);
											kitchenTicket.align(0, str);

											if (str.length() < TICKET_WIDTH) {
                                                int dif = TICKET_WIDTH - str.length();
                                                for (int l = 0; l < dif; l++) {
                                                    kitchenTicket.append(" ");
                                                }
                                            }

											kitchenTicket.blankLine(1);
											stringNote = TabNote[k];
										}
									}

									// derniere ligne de la note
									str = formatMax(stringNote);
									kitchenTicket.align(0, str);

									if (str.length() < TICKET_WIDTH) {
                                        int dif = TICKET_WIDTH - str.length();
                                        for (int l = 0; l < dif; l++) {
                                            kitchenTicket.append(" ");
                                        }
                                    }

									kitchenTicket.blankLine(1);
								}

								if (j < productToprint.size() - 1 && productToprint.get(j + 1).isNext()) {
									kitchenTicket.addNewLine(productToprint.get(j + 1).getNextRetourn());
									kitchenTicket.blankLine(2);
									productToprint.get(j + 1).setPrinterID(printer.getId());
								}
							}
						}
						j++;
					}
				}

				// The footer block, a blank gap, the print timestamp and the cut are appended
				// after all product sections. The timestamp is taken when the ticket is built, not
				// when each copy is printed.
				addBloc(kitchenTicket, type, order.getBipper());
				kitchenTicket.blankLine(3);
				kitchenTicket.setTextSize(1, 2);
				kitchenTicket.addNewLine(2, dateFormatterFull.format(new Date()));
				kitchenTicket.blankLine(4);
				kitchenTicket.cut();

				// impression du ticket correspondant aux produits de l'imprimante
				for (int k = 0; k < printer.getNumber(); k++) {
					printTicket(printer.getIp(), printer.getNamePrinter(), printer.getType(), kitchenTicket,
							"Commande n°" + order.getNumero_order(),
							"L'impression du ticket cuisine a échoué.");
				}
			}
			// The counter advances for every printer, including those skipped for having nothing
			// to print.
			i++;
		}
	}


}
