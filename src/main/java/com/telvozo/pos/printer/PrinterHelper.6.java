package com.telvozo.pos.printer;
import com.telvozo.format.Formats;
import com.telvozo.pos.forms.AppLocal;
import com.telvozo.pos.panels.PaymentsModel;
import com.telvozo.pos.ticket.AddressInfo;
import com.telvozo.pos.ticket.CaisseInfo;
import com.telvozo.pos.ticket.EnteteInfo;
import com.telvozo.pos.ticket.LivreurInfo;
import com.telvozo.pos.ticket.PrinterInfo;
import com.telvozo.pos.ticket.TaxLineInfo;
import com.telvozo.pos.ticket.TicketInfo;
import com.telvozo.pos.ticket.TicketLineInfo;
import com.telvozo.pos.ticket.UserCaisseInfo;
import com.telvozo.pos.ticket.UserInfo;
import com.telvozo.pos.util.StringUtils;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Builds and sends receipt-printer tickets for deliveries, daily and monthly Z reports, and the
 * cash-register closing summary. Every ticket goes to printerCaisse, whatever printer address is
 * passed in.
 */
public class PrinterHelper {

    /**
     * SimpleDateFormat is not thread-safe, and these static instances are shared, so printing from
     * several threads at once can garble the dates.
     */
    private static final SimpleDateFormat dateFormatterFull = new SimpleDateFormat("dd/MM/yyyy - HH:mm");
    private static final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy");
    public static int KITCHEN_TICKET_WIDTH;
    public static String LINE_OF_DASHES;
    public static int TICKET_WIDTH;
    public static int AVAILABLE_WIDTH;
    /**
     * This field must be set before any print method is called, because each one reads its width,
     * address, name and type from it.
     */
    PrinterInfo printerCaisse;

    
    
    
   /**
    * Prints a delivery ticket with the header, the customer and address block, the payment mode,
    * the courier, the lines and the totals. The printerIP argument is not used.
    */
   public void printLivraisonTickets(int orderId, TicketInfo order,
                                          AddressInfo addressCustomer,
                                          LivreurInfo livreur,
                                          String printerIP, EnteteInfo entete) {
        // TICKET_WIDTH and AVAILABLE_WIDTH are static and shared by every PrinterHelper. Each
        // print method resets them at its start, so the last method called decides the width for
        // any other code that reads them.
        TICKET_WIDTH = printerCaisse.getWith();
        AVAILABLE_WIDTH = TICKET_WIDTH;
       Ticket2 Livrainfo= new Ticket2(TICKET_WIDTH,TICKET_WIDTH);
       // When the license period is 30, only the trial notice is printed in place of the company
       // header. With no license text at all, no header is printed.
       if (AppLocal.licenseText != null) {
                   if (AppLocal.licenseText.getLicenseValidityPeriod() == 30) {
                       Livrainfo.setTextSize(1, 2);
                       Livrainfo.addNewLine(1,"version d'essai");
                       Livrainfo.setTextSize(1, 1);
                   } else if (entete != null) {                                      
                      if (entete.getCompany()!=null ){                          
                           Livrainfo.setTextSize(1, 2);
                           Livrainfo.addNewLine(1,
                                   entete.getCompany());
                           Livrainfo.setTextSize(1, 1);
                       }
                      if (entete.getAddress()!=null ){           
                          Livrainfo.addNewLine(1, entete.getAddress());
                      }
                     if (entete.getZipCode()!=null && entete.getCity()!=null ){          
                         Livrainfo.addNewLine(1, entete.getZipCode()
                                   + " " + entete.getCity());
                     }
                     // NAF is printed on the Siret line even when getCodeNAF() is null, which
                     // produces the text "null".
                     if (entete.getSiret()!=null ){          
                         Livrainfo.addNewLine(1,
                                   "Siret : " + entete.getSiret()
                                           ,
                                   " NAF : " + entete.getCodeNAF());
                     }
                      // The TVA line requires a NAF code as well as the intra-community VAT
                      // number.
                      if (entete.getTvaIntra()!=null && entete.getCodeNAF()!=null ){          
                         Livrainfo.addNewLine(1,
                                   "TVA INTRA : " + entete.getTvaIntra());
                     }
                     if (AppLocal.phoneRestaurant!=null){
                         Livrainfo.addNewLine(1,
                                   "TEL : " +AppLocal.phoneRestaurant);
                     }

                   }
               }
       Livrainfo.addLineOfDashes();
       // order.getCustomer() must not be null here. A ticket without a customer cannot be printed
       // as a delivery.
       Livrainfo.addNewLine(1, " Nom du client: "+order.getCustomer().printName());
       Livrainfo.addNewLine(1, " Numero du client: "+order.getCustomer().getPhone());
       Livrainfo.addNewLine(1, " Adresse de livraison:");
       Livrainfo.addNewLine(1, addressCustomer.getAddress());
       Livrainfo.addNewLine(1, addressCustomer.getZipCode()+", "+addressCustomer.getCity());
       // Optional address details are printed only when they are non-null and non-empty, so blank
       // fields add no lines.
       if (addressCustomer.getEntryCode()!=null && !addressCustomer.getEntryCode().isEmpty())
           Livrainfo.addNewLine(1, " Code d'entree:"+addressCustomer.getEntryCode());
       if (addressCustomer.getInterphone()!=null && !addressCustomer.getInterphone().isEmpty())
           Livrainfo.addNewLine(1, " Interphone:"+addressCustomer.getInterphone());
       if (addressCustomer.getBatiment()!=null && !addressCustomer.getBatiment().isEmpty())
           Livrainfo.addNewLine(1, " Batiment:"+addressCustomer.getBatiment());
       if (addressCustomer.getEscalier()!=null && !addressCustomer.getEscalier().isEmpty())
           Livrainfo.addNewLine(1," Escaliers:"+addressCustomer.getEscalier());
       if (addressCustomer.getEtage()!=null && !addressCustomer.getEtage().isEmpty())
           Livrainfo.addNewLine(1, " Etage:"+addressCustomer.getEtage());
       
       if(addressCustomer.getAppartement()!=null && !addressCustomer.getAppartement().isEmpty())
            Livrainfo.addNewLine(1, " Appartement:"+addressCustomer.getAppartement());
       if (addressCustomer.getSociete()!=null && !addressCustomer.getSociete().isEmpty())
           Livrainfo.addNewLine(1, " Societe:"+addressCustomer.getSociete());

       Livrainfo.addLineOfDashes();
       Livrainfo.addNewLine(0, " Mode de paiement: "+order.getModePayment());
       if(livreur!=null){Livrainfo.addNewLine(0, " Nom du livreur: "+livreur.getName());}
       Livrainfo.addLineOfDashes();
       Livrainfo.addNewLine(3,"COMMANDE "+orderId,dateFormatterFull.format(new Date()));
       Livrainfo.addNewLine(order.getType().toUpperCase());
       Livrainfo.addLineOfDashes();
       String designation ="";
       for (TicketLineInfo line: order.getLines()) {
           // When the multiplier is exactly 1 the quantity prefix is left out. Any other value,
           // including fractions, is shown as "n* name".
           if(line.getMultiply()==1){               
               designation= formatMax(" "+ line.printName());
           } else{
               designation= formatMax(" "+ line.printMultiply() + "* " + line.printName());
           }
           String montant= line.printPrice();
           Livrainfo.addNewLine(3,designation,montant);
       }
       Livrainfo.addLineOfDashes();
        Livrainfo.addNewLine(3, "Total HT",order.printSubTotal());
        Livrainfo.addNewLine(3, "TVA",order.printTax());
        Livrainfo.blankLine(2);
        Livrainfo.addNewLine(2, "NET A PAYER: "+ order.printTotal());
        Livrainfo.blankLine(1);
 
        Livrainfo.align(1,"Merci et à bientôt");
        Livrainfo.blankLine(6);
        Livrainfo.cut();
       printTicket(
                printerCaisse.getIp(),
                printerCaisse.getNamePrinter(),
                printerCaisse.getType(),
                Livrainfo,
                "Commande n°" + String.valueOf(orderId),
                "L'impression du ticket livraison a échoué.");

   }
   
    /**
     * Prints the daily Z report. The product and category sections appear only when detail is
     * true, and the per-employee section only when all is true. detail and all are unboxed, so
     * null throws.
     */
    public void printZDay( PaymentsModel payment, String printerIP,
            Boolean detail, Boolean all, UserInfo userOrder){
        
         TICKET_WIDTH = KITCHEN_TICKET_WIDTH;
        AVAILABLE_WIDTH = TICKET_WIDTH;
         // This overwrites the value set on the line above, so AVAILABLE_WIDTH ends up as 100 no
         // matter what KITCHEN_TICKET_WIDTH is.
         AVAILABLE_WIDTH = 100;
        int size = 1;
        StringBuilder order = new StringBuilder(4096);
        Ticket2 zjournée= new Ticket2(KITCHEN_TICKET_WIDTH,KITCHEN_TICKET_WIDTH);
        zjournée.align(1,"Rapport du jour");
        zjournée.blankLine(1);
        zjournée.align(1,"Le "+dateFormatter.format(new Date()));
        zjournée.blankLine(1);
       if (detail){
        zjournée.align(1,"Produits");
        zjournée.blankLine(1);
        zjournée.addNewLine(3, "QTE DESIGNATION","PRIX   TOTAL");
        zjournée.blankLine(1); 
        zjournée.addLineOfDashes();
       String designation="",prix="";
       for (PaymentsModel.ProductSalesLine line: payment.getProductSalesLines()){
           // A single space is added for counts under 10 so names line up with two-digit counts.
           // Counts of 100 or more push the name one column further right.
           designation=zjournée.formatMax(line.printProductUnits()+ (line.getProductUnits()< 10 ?" ":"")+ " " +line.printProductName());
           prix=Formats.DOUBLE.formatValue(line.getProductPriceTotal());
           String prixtotal=Formats.DOUBLE.formatValue(line.getProductPrice());   
            // prix.length() picks the padding so the total column lines up: a 4-character total
            // such as "9,50" gets two spaces and a 5-character one gets one space. Longer totals
            // are joined with no space, so the unit price and total can run together.
            switch (prix.length()) {
                    case 4:
                        prixtotal = prixtotal + "  " + prix;
                        break;
                    case 5:
                        prixtotal = prixtotal + " " + prix;
                        break;
                    default:
                        prixtotal = prixtotal + prix;
                        break;
                }
           zjournée.addNewLine(3, designation,prixtotal);
       }
       zjournée.addLineOfDashes();
       designation=("Total ");
       zjournée.addNewLine(3, designation, payment.printProductTotalPrice());
       zjournée.addLineOfDashes();
       
        zjournée.align(1,"Categories des produits");
        zjournée.blankLine(1);
        zjournée.addNewLine(3, "QTE DESIGNATION","TOTAL");
        zjournée.addLineOfDashes();
        for(PaymentsModel.CategorySalesLine lines:payment.getCategorySalesLines()){
            designation= (zjournée.formatMax(lines.printCategoryUnits()+ (lines.getCategoryUnits()< 10 ?" ":"")+ " " +lines.printCategoryName()));
            String prixtotal=Formats.DOUBLE.formatValue(lines.getCategorySum());   
            zjournée.addNewLine(3,designation, prixtotal);
        }
        zjournée.addLineOfDashes();
        designation=("Total ");
        zjournée.addNewLine(3, designation, payment.printCategorySalesTotal());
        zjournée.addLineOfDashes();
        zjournée.blankLine(1); 
        }
        zjournée.align(1,"TVA");
        zjournée.blankLine(1);
        zjournée.addNewLine(3, "Nom","TOTAL");
        zjournée.addLineOfDashes();
        for (TaxLineInfo taxes:payment.getSaleLines()){
            String prix="",nom="";
            nom=taxes.getName();
            prix=Formats.DOUBLE.formatValue(taxes.getAmount());
            zjournée.addNewLine(3, nom, prix);
        }
        zjournée.addLineOfDashes();
        zjournée.addNewLine(3, "Total", payment.printTaxTotal());
        zjournée.align(1, "Paiements");
        zjournée.blankLine(1);
        zjournée.addNewLine(3, "Type","TOTAL");
        zjournée.addLineOfDashes();
        for(PaymentsModel.PaymentsLine payments:payment.getPaymentLines()){
            // The payment type is XML-encoded here but not in printZMonth. Ticket2 may interpret
            // markup in the text.
            zjournée.addNewLine(3, StringUtils.encodeXML(payments.printType()), payments.printValue());
        }
        zjournée.addLineOfDashes();
        zjournée.addNewLine(3, "Total", payment.printPaymentsTotal());
        zjournée.addLineOfDashes();
        zjournée.blankLine(2);
        if (all){
            zjournée.align(1,StringUtils.encodeXML("CA par employé"));
            zjournée.blankLine(1);
            zjournée.addNewLine(3,"Utilisateur","TOTAL");
            zjournée.addLineOfDashes();
            for ( UserCaisseInfo user:payment.getM_users()){
                  zjournée.addNewLine(3, user.getName(),user.printTotal());
            }
            zjournée.addLineOfDashes();
            zjournée.blankLine(2);
        }
        // This repeats the payments total printed above, whether or not the employee section was
        // shown.
        zjournée.addNewLine(3, "Total", payment.printPaymentsTotal());
        zjournée.addLineOfDashes();
        zjournée.blankLine(2);
        zjournée.align(1,StringUtils.encodeXML("Résumé"));
        zjournée.blankLine(1);
        zjournée.addLineOfDashes();
       // userOrder is read only when all is false, and then it must not be null.
       if (!all) zjournée.addNewLine(3,"Employé",userOrder.getName());
         zjournée.addNewLine(3, "Commandes",payment.printSales());
         zjournée.addNewLine(3, "Payments",payment.printPayments());
         zjournée.addNewLine(3, "Total HT",payment.printSalesBase());
         zjournée.addNewLine(3, "TVA",payment.printTaxTotal());
         zjournée.addNewLine(3, "Total NET",payment.printSalesTotal());
         zjournée.blankLine(4);
         zjournée.cut();
       printTicket(
                printerCaisse.getIp(),
                printerCaisse.getNamePrinter(),
                printerCaisse.getType(),
                zjournée,
                "Commande n°",
                "L'impression du ticket Z Jours a échoué.");
    }
    /**
     * Monthly version of printZDay. data is printed as is as the month label. Unlike the daily
     * report, it has no employee line in the summary and no second payments total.
     */
    public void printZMonth(PaymentsModel mois, String data,
            String printerIP, Boolean detail, Boolean all) {
        TICKET_WIDTH = KITCHEN_TICKET_WIDTH;
        AVAILABLE_WIDTH = TICKET_WIDTH;
        // As in printZDay, AVAILABLE_WIDTH is forced to 100 right after being set from
        // TICKET_WIDTH.
        AVAILABLE_WIDTH = 100;      
        int size = 1;
        StringBuilder order = new StringBuilder(4096);
        Ticket2 zmois= new Ticket2(KITCHEN_TICKET_WIDTH,KITCHEN_TICKET_WIDTH);
        // The printerIP argument is overwritten here, but the print call below takes its address
        // from printerCaisse, so neither value reaches the printer.
        printerIP = "192.168.1.120";
        zmois.align(1,"Rapport du MOIS");
        zmois.blankLine(1);
        zmois.align(1,"Mois du "+data);
        zmois.blankLine(1);
       if (detail){
        zmois.align(1,"Produits");
        zmois.blankLine(1);
        zmois.addNewLine(3, "QTE DESIGNATION","PRIX   TOTAL");
        zmois.blankLine(1); 
        zmois.addLineOfDashes();
       String designation="",prix="";
       for (PaymentsModel.ProductSalesLine line: mois.getProductSalesLines()){
           designation=zmois.formatMax(line.printProductUnits()+ (line.getProductUnits()< 10 ?" ":"")+ " " +line.printProductName());
           prix=Formats.DOUBLE.formatValue(line.getProductPriceTotal());
           String prixtotal=Formats.DOUBLE.formatValue(line.getProductPrice());   
            // Same column padding as in printZDay: two spaces for a 4-character total and one for
            // 5 characters. Longer totals get no separator.
            switch (prix.length()) {
                    case 4:
                        prixtotal = prixtotal + "  " + prix;
                        break;
                    case 5:
                        prixtotal = prixtotal + " " + prix;
                        break;
                    default:
                        prixtotal = prixtotal + prix;
                        break;
                }
           zmois.addNewLine(3, designation,prixtotal);
       }
       zmois.addLineOfDashes();
       designation=("Total ");
       zmois.addNewLine(3, designation, mois.printProductTotalPrice());
       zmois.addLineOfDashes();
       
        zmois.align(1,"Categories des produits");
        zmois.blankLine(1);
        zmois.addNewLine(3, "QTE DESIGNATION","TOTAL");
        zmois.addLineOfDashes();
        for(PaymentsModel.CategorySalesLine lines:mois.getCategorySalesLines()){
            designation= (zmois.formatMax(lines.printCategoryUnits()+ (lines.getCategoryUnits()< 10 ?" ":"")+ " " +lines.printCategoryName()));
            String prixtotal=Formats.DOUBLE.formatValue(lines.getCategorySum());   
            zmois.addNewLine(3,designation, prixtotal);
        }
        zmois.addLineOfDashes();
        designation=("Total ");
        zmois.addNewLine(3, designation, mois.printCategorySalesTotal());
        zmois.addLineOfDashes();
        zmois.blankLine(1); 
        }
        zmois.align(1,"TVA");
        zmois.blankLine(1);
        zmois.addNewLine(3, "Nom","TOTAL");
        zmois.addLineOfDashes();
        for (TaxLineInfo taxes:mois.getSaleLines()){
            String prix="",nom="";
            nom=taxes.getName();
            prix=Formats.DOUBLE.formatValue(taxes.getAmount());
            zmois.addNewLine(3, nom, prix);
        }
        zmois.addLineOfDashes();
        zmois.addNewLine(3, "Total", mois.printTaxTotal());
        zmois.align(1, "Paiements");
        zmois.blankLine(1);
        zmois.addNewLine(3, "Type","TOTAL");
        zmois.addLineOfDashes();
        for(PaymentsModel.PaymentsLine payments:mois.getPaymentLines()){
            zmois.addNewLine(3,payments.printType(), payments.printValue());
        }
        zmois.addLineOfDashes();
        zmois.addNewLine(3, "Total", mois.printPaymentsTotal());
        zmois.addLineOfDashes();
        zmois.blankLine(2);
        if (all){
            zmois.align(1,StringUtils.encodeXML("CA par employé"));
            zmois.blankLine(1);
            zmois.addNewLine(3,"Utilisateur","TOTAL");
            zmois.addLineOfDashes();
            for ( UserCaisseInfo user:mois.getM_users()){
                  zmois.addNewLine(3,user.getName(),user.printTotal());
            }
            zmois.addLineOfDashes();
            zmois.blankLine(2);
        }
        zmois.align(1,"Résumé");
        zmois.blankLine(1);
        zmois.addLineOfDashes();
         zmois.addNewLine(3, "Commandes",mois.printSales());
         zmois.addNewLine(3, "Payments",mois.printPayments());
         zmois.addNewLine(3, "Total HT",mois.printSalesBase());
         zmois.addNewLine(3, "TVA",mois.printTaxTotal());
         zmois.addNewLine(3, "Total NET",mois.printSalesTotal());
         zmois.blankLine(4);
         zmois.cut();
       printTicket(
                printerCaisse.getIp(),
                printerCaisse.getNamePrinter(),
                printerCaisse.getType(),
                zmois,
                "Commande n°",
                "L'impression du ticket Z mois a échoué.");
    }

    
        /**
         * Builds the closing ticket as plain text in one PrinterCommand that is centered and then
         * cut. This differs from the Ticket2 line layout used in the other methods.
         */
        public void printSummary(PaymentsModel payment, CaisseInfo caisse) {
        TICKET_WIDTH = printerCaisse.getWith();
        AVAILABLE_WIDTH = TICKET_WIDTH;

        // Création d'une StringBuilder pour construire le contenu
        StringBuilder sb = new StringBuilder(4096);

        // Titre et Entête du rapport
        appendLine(sb, "%s", "Fermeture de la caisse");
        appendLine(sb, "%s", "Numéro de ticket: " + payment.printSales());
        // LINE_OF_DASHES is a static field that no code here sets. If it is null, the text "null"
        // is printed.
        appendLine(sb, "\n%s\n", LINE_OF_DASHES);

        // Détails des utilisateurs et des dates
        appendLine(sb, "%s", "Ouverte par " + caisse.getUser_open().getName());
        // caisse.getDateOpen() and getDateClose() must be non-null, because
        // SimpleDateFormat.format throws on null.
        appendLine(sb, "%s\n", "le " + dateFormatterFull.format(caisse.getDateOpen()));

        // getUser_close() must already be set, so this is only meaningful once the register is
        // closed.
        appendLine(sb, "%s", "Fermée par " + caisse.getUser_close().getName());
        appendLine(sb, "%s\n", "le " + dateFormatterFull.format(caisse.getDateClose()));

        // Section CA total
        appendLine(sb, "%s\n", "CA total: " + payment.printPaymentsTotal());

        // Section TVA
        
        appendLine(sb, "%s", "TVA à reverser: " + payment.printTaxTotal());
        // Prints one line per tax rate. An empty list prints only the total line above.
        for ( TaxLineInfo taxes:payment.getSaleLines())
         appendLine(sb, "TVA %s",taxes.getName()+" : "+ taxes.printAmount());

        // Section CA par mode de paiement
        appendLine(sb, "\n%s\n", "CA par mode de paiement");
        for (PaymentsModel.PaymentsLine line : payment.getPaymentLines()) {
            appendLine(sb, "%s", line.printType() + " : " + line.printValue());
        }

        // Section CA par employé
        appendLine(sb, "\n%s\n", "CA par emoloyé");
        for (UserCaisseInfo user : payment.getM_users()) {
            appendLine(sb, "%s", user.getName() + " : " + user.printTotal());
        }

        // Ligne de séparation
        sb.append('\n');

        // Section Fond de caisse
        appendLine(sb, "\n%s\n", "Fond de caisse:" + Formats.DOUBLE.formatValue(caisse.getFond_caisse()));

        // Création du corps du ticket en utilisant PrinterCommand directement
        PrinterCommand command = new PrinterCommand.Builder(sb.toString())
                .align(1)
                .cut()
                .build();
       
        // Création du ticket final
        Ticket ticket = new Ticket.Builder()
                .add(command)
                .build();
        // Impression du ticket
        printTicket(
                printerCaisse.getIp(),
                printerCaisse.getNamePrinter(),
                printerCaisse.getType(),
                ticket,
                "Fermeture de caisse",
                "L'impression du ticket de fermeture de caisse a échoué.");
    }

    
    
}
