/*
 * Builds the upper toolbar of the investment screen. It adds a lightning icon, then the
 * paper-switch component taken from the screen, then groups of icon buttons divided by separators:
 * zoom, panning, default layout, chart table, options, new window, studies, JPEG export and
 * periodicity. Each button's listener forwards the click to a static method of Comandos. The
 * listener looks up the screen's controller, or the active window for periodicity, at click time
 * rather than when the bar is built. Because the layout is a left-aligned flow, components appear
 * in exactly the order criarBotoesBarra adds them.
 */
package solvedex.telas.componentes;

import solvedex.principal.Comandos;
import solvedex.telas.TelaSolvedex;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * Concrete toolbar whose content comes from overriding criarBotoesBarra. The listeners read the
 * inherited tela field, not the constructor argument.
 */
public class BarraDeFerramentasSuperiorInvest extends BarraDeFerramentas {

	public BarraDeFerramentasSuperiorInvest(TelaSolvedex tela) {
		super(tela);
		// LEFT alignment packs components from the left edge instead of centering them, and the
		// flow wraps them to a new row when the bar is narrower than their total width.
		setLayout(new FlowLayout(FlowLayout.LEFT));
	}

	@Override
	public void criarBotoesBarra() {
		
		JLabel iconeComandoRapido = new JLabel();
		// The path is absolute from the classpath root. If the image is missing, getResource
		// returns null and constructing the ImageIcon throws, so the whole bar fails to build.
		iconeComandoRapido.setIcon(new ImageIcon(getClass().getResource( "/solvedex/icones/lightning_16.png")));
		
		add(iconeComandoRapido);
		
		// Componente de troca de Papel
		this.add(tela.getComponenteTrocaPapel());

		this.adicionarSeparador(true);

		// Zoom Normal
		this.adicionarBotao("", "Zoom Normal  (Ctrl + N)", "zoomNormal.gif", false,
				new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						// getControle() is evaluated on every click, so the command acts on
						// whichever controller the screen holds at that moment.
						Comandos.cmdZoomNormal(tela.getControle());
					}
				});
		
		// This is the only button built with the overload that takes a trailing true argument.
		// Every other button passes the same five arguments.
		this.adicionarBotao("", "Zoom Previsao", "zoomPrevisao.gif", false,
				new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						Comandos.cmdZoomPrevisao(tela.getControle());
					}
				},true);
		
		// Zoom Historico
		this.adicionarBotao("", "Zoom Historico  (Ctrl + H)", "zoomHistorico.gif", false,
				new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						Comandos.cmdZoomHistorico(tela.getControle());
					}
				});
		
		this.adicionarSeparador(true);

		// Zoom Mais
		this.adicionarBotao("", "Zoom Mais", "zoomMais.gif", false,
				new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						Comandos.cmdZoomMais(tela.getControle());
					}
				});
	
		// Zoom Menos
				this.adicionarBotao("", "Zoom Menos", "zoomMenos.gif", false,
						new ActionListener() {
							public void actionPerformed(ActionEvent evt) {
								Comandos.cmdZoomMenos(tela.getControle());
							}
						});

		// Separador
		this.adicionarSeparador(true);
		
		// Move Esquerda
		this.adicionarBotao("", "Move \u00e0 Esquerda  (Ctrl + Seta \u00e0 Esquerda)", "moveEsquerda3.gif",
				false, new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						// The Ctrl shortcuts named in these tooltips are text only; this class
						// registers no key bindings for them.
						Comandos.cmdMoveEsquerda(tela.getControle());
					}
				});

		// Move Direita
		this.adicionarBotao("", "Move \u00e0 Direita  (Ctrl + Seta \u00e0 Direita)",
				"moveDireita3.gif", false, new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						Comandos.cmdMoveDireita(tela.getControle());
					}
				});

		// Move Acima
				this.adicionarBotao("", "Move para cima  (Ctrl + Seta para cima)",
						"moveAcima.gif", false, new ActionListener() {
							public void actionPerformed(ActionEvent evt) {
								Comandos.cmdMoveAcima(tela.getControle());
							}
						});

				// Move Baixo
						this.adicionarBotao("", "Move para baixo  (Ctrl + Seta para baixo)",
								"moveAbaixo.gif", false, new ActionListener() {
									public void actionPerformed(ActionEvent evt) {
										Comandos.cmdMoveAbaixo(tela.getControle());
									}
								});
		
		// Separador
		this.adicionarSeparador(true);

		// Default
		this.adicionarBotao("", "Aplicar a configura\u00e7\u00e3o default \u00e0 janela",
				"default2.gif", false, new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						Comandos.cmdAplicarDefault(tela.getControle());
					}
				});

		// Separador
		this.adicionarSeparador(true);
		
		// Historico
				this.adicionarBotao("", "Tabela do Gr\u00e1fico", "historico.gif",
						false, new ActionListener() {
							public void actionPerformed(ActionEvent evt) {							
								Comandos.cmdHistorico(tela.getControle());
							}
						});
		
		// Separador
		this.adicionarSeparador(true);
		
		// Opcoes
		this.adicionarBotao("", "Op\u00e7\u00f5es", "opcoes.gif", false,
				new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						Comandos.cmdOpcoes(tela.getControle());
					}
				});
		
		// Separador
		this.adicionarSeparador(true);

		// Nova Janela
		this.adicionarBotao("","Abrir Nova Janela", "novaJanela.gif",false,
				new ActionListener(){
					@Override
					public void actionPerformed(ActionEvent evt) {
						// Like the zoom and move buttons, this one hands the controller, not the
						// active window, to Comandos.
						Comandos.cmdAbrirNovaInstancia(tela.getControle());
					}
				});

		// Indices
		this.adicionarBotao("","Estudos", "indices.gif",false,
				new ActionListener(){
					@Override
					public void actionPerformed(ActionEvent evt) {
						Comandos.cmdIndices(tela.getControle());
					}
				});
		
		this.adicionarSeparador(true);

		
		this.adicionarBotao("","Salvar gr\u00e1fico em JPEG", "fotografia2.gif",false,
				new ActionListener(){
					@Override
					public void actionPerformed(ActionEvent evt) {
						Comandos.cmdSalvarJPEG(tela.getControle());
					}
				});
		
		this.adicionarSeparador(true);
		
		// A plain text label, not a button, heads the periodicity group that follows.
		this.adicionarLabel("Periodicidade:");
		
		// The periodicity buttons are the only ones given a non-empty first argument (period1,
		// period5 and so on). Each passes the active window and a code string: digits for minutes,
		// D for daily and M for monthly, matching their tooltips.
		this.adicionarBotao("period1","Periodicidade 1 Minuto", "bt1.png",false,
				new ActionListener(){
					@Override
					public void actionPerformed(ActionEvent evt) {
						// getJanelaAtiva() is read at click time, and its result goes to Comandos
						// unchanged, with no check here for a missing window.
						Comandos.cmdAplicarPeriodicidade(tela.getJanelaAtiva(),"1");
					}
				});
		
		this.adicionarBotao("period5","Periodicidade 5 Minutos", "bt5.png",false,
				new ActionListener(){
					@Override
					public void actionPerformed(ActionEvent evt) {
						Comandos.cmdAplicarPeriodicidade(tela.getJanelaAtiva(),"5");
					}
				});
		
		this.adicionarBotao("period15","Periodicidade 15 Minutos", "bt15.png",false,
				new ActionListener(){
					@Override
					public void actionPerformed(ActionEvent evt) {
						Comandos.cmdAplicarPeriodicidade(tela.getJanelaAtiva(),"15");
					}
				});
		
		this.adicionarBotao("period30","Periodicidade 30 Minutos", "bt30.png",false,
				new ActionListener(){
					@Override
					public void actionPerformed(ActionEvent evt) {
						Comandos.cmdAplicarPeriodicidade(tela.getJanelaAtiva(),"30");
					}
				});
		
		this.adicionarBotao("periodD","Periodicidade Diaria", "btD.png",false,
				new ActionListener(){
					@Override
					public void actionPerformed(ActionEvent evt) {
						Comandos.cmdAplicarPeriodicidade(tela.getJanelaAtiva(),"D");
					}
				});
		
		this.adicionarBotao("periodM","Periodicidade Mensal", "btM.png",false,
				new ActionListener(){
					@Override
					public void actionPerformed(ActionEvent evt) {
						// The monthly button is the last component added, so it closes the flow
						// order of the bar.
						Comandos.cmdAplicarPeriodicidade(tela.getJanelaAtiva(),"M");
					}
				});
		
	}	
}
